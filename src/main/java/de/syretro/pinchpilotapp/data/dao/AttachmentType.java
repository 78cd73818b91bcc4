package de.syretro.pinchpilotapp.data.dao;

/**
 * Kind of a stored attachment, labelled with the file type's database name.
 */
public class AttachmentType {

    private Long id;
    private String label;

    public AttachmentType(Long id, String label) {
        this.id = id;
        this.label = label;
    }

    public AttachmentType() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
