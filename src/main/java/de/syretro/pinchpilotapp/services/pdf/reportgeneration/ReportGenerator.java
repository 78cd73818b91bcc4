/*
 * Renders a one- or two-page A4 PDF report for a single measurement point with Android's
 * PrintedPdfDocument, drawing text, boxes, bitmaps and a result table straight onto each page
 * canvas in point coordinates. Callers first run writePlotsToPNG to rasterize plot views into PNG
 * files in the cache directory, then createPDFFile with the same file names; the first page reads
 * those PNGs back and places them above the result table. The first page stacks title, info and
 * logo boxes at the top, plots and the result table in the middle, and the result line, comment
 * and signature boxes and footer at the bottom; a second page is added only when pictures are
 * supplied. The document field is created anew in createPDF and used by the page methods, and one
 * fill paint is shared across the draw helpers, each of which sets its own text size before
 * drawing.
 */
package de.syretro.pinchpilotapp.services.pdf.reportgeneration;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.guideline.InspectionPointType;
import de.syretro.pinchpilotapp.guideline.parameter.ParameterType;
import de.syretro.pinchpilotapp.guideline.rules.RuleFailMessage;
import de.syretro.pinchpilotapp.measurement.base.domain.models.ForceMeasurement;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResult;
import de.syretro.pinchpilotapp.measurement.base.domain.models.SingleMeasurement;
import de.syretro.pinchpilotapp.report.domain.model.ReportSinglePoint;
import de.syretro.pinchpilotapp.report.domain.model.ResultTable;
import de.syretro.pinchpilotapp.report.domain.model.ResultTableEntry;
import de.syretro.pinchpilotapp.report.preferences.ReportPreferenceCache;
import de.syretro.pinchpilotapp.result.base.view.FailMessageViewData;
import de.syretro.pinchpilotapp.services.localization.AndroidDefaultLocale;
import de.syretro.pinchpilotapp.settings.domain.SignaturePathProvider;
import de.syretro.pinchpilotapp.utilities.CLog;
import de.syretro.pinchpilotapp.utilities.FileOperationHelper;
import de.syretro.pinchpilotapp.utilities.NumberFormatter;
import de.syretro.pinchpilotapp.utilities.ResourceProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

/**
 * All layout constants are PDF points measured from the top-left of the page; elements anchored at
 * the bottom subtract their anchor from the canvas height.
 */
public class ReportGenerator {
  private final static String TAG = "ReportGenerator";

  //padding
  private final static int GEN_PADDING_LEFT = 16;
  /**
   * Right margin; also reused as the gap between the comment box and the customer signature box,
   * and as the spacing between pictures.
   */
  private final static int GEN_PADDING_RIGHT = 16;
  private final static int GEN_PADDING_BOTTOM = 8;
  /**
   * Inset inside the info, logo and signature boxes; the logo image is inset twice, once from the
   * info area and once inside its own box.
   */
  private final static int INFO_BOX_PADDING = 8;

  //text sizes in drawn in points
  private final static int TITLE_TEXT_SIZE = 24;
  /**
   * Caption size for the comment and signature boxes; titles, the result line and table text use
   * the other sizes.
   */
  private final static int LABEL_TEXT_SIZE = 8;
  private final static int RESULT_TEXT_SIZE = 24;
  private final static int STANDARD_TEXT_SIZE = 7;
  private final static int FOOTER_TEXT_SIZE = 6;

  //comment box parameters
  private final static int COMMENT_BOX_HEIGHT = 56;
  /**
   * Together with the margins this fixes how much page width remains for the two signature boxes,
   * see getSignatureBoxWidth.
   */
  private final static int COMMENT_BOX_WIDTH = 250;
  private final static int COMMENT_BOX_PADDING = 8;
  /**
   * Distance from the page bottom to the captions under the comment and signature boxes; the boxes
   * sit above it.
   */
  private final static int COMMENT_BOX_ANCHOR_BOTTOM = 32;

  //result table parameters
  private final static int RESULT_BASE_LINE_ANCHOR_BOTTOM = 104;
  /**
   * Width of each parameter column; the first column, holding measurement titles, uses
   * RESULT_TABLE_CELL_WIDTH_FIRST instead.
   */
  private final static int RESULT_TABLE_CELL_WIDTH = 64;
  private final static int RESULT_TABLE_CELL_WIDTH_FIRST = 76;
  private final static int RESULT_TABLE_TOTAL_HEIGHT = 120;
  /**
   * Shifts unit headers and values right so that, with the 8 point inset in fillTable, they start
   * 6 points inside their cell: column 1 text begins at x 98 in the cell spanning 92 to 156.
   */
  private final static int RESULT_TABLE_FIRST_EXTRA_WIDTH = 10;
  private final static int RESULT_TABLE_ANCHOR_BOTTOM = 218; //distance of the result table top from the page bottom

  //info box parameters
  private final static int INFO_MARGIN_TOP = 16;
  private final static int INFO_BOX_MARGIN_RIGHT = 16;
  /**
   * Width reserved for the info text; the logo box starts to the right of it at x 424.
   */
  private final static int INFO_BOX_WIDTH = 400;
  /**
   * Height of the info area; the logo box uses it, and the plot and picture areas start below it.
   */
  private final static int INFO_BOX_HEIGHT = 126;
  /**
   * Offset of the entry column from the label column, so entries start at x 96.
   */
  private final static int INFO_BOX_SECOND_INDENTION = 80;

  //title
  private final static int TITLE_BASE_LINE = 32;

  //pictures & plots
  private final static int PICTURES_TOP_MARGIN = 16;
  private final static int PLOTS_TOP_MARGIN = 8;
  private final static int PLOTS_MIDDLE_MARGIN = 16;

  private final static String FOOTER_COLOR = "#444444";

  /**
   * Locale-specific context from getReportContext; all report strings are resolved through it, so
   * the PDF language can differ from the app's.
   */
  private final Context mContext;

  /**
   * Cap on pictures placed on the second page; getDestinationRect lays out at most four cells.
   */
  private final static int MAXIMUM_PICTURE_COUNT = 4;

  /**
   * Created fresh in each createPDF call and used by the page-building methods, which only work
   * while it is open.
   */
  private PrintedPdfDocument mDocument;

  /**
   * drawPlots fits the plot PNGs into their slot with this ratio rather than the decoded bitmap's
   * own size.
   */
  private final static float RENDER_PLOT_ASPECT_RATIO = 1.4512196f; //aspect ratio of the rendered plot bitmaps (595 / 410)

  /**
   * Loads the shared report preferences once if not yet loaded, because getDrawCustomer reads them
   * while the first page is drawn.
   */
  public ReportGenerator(Context appContext, Locale locale) {
    mContext = getReportContext(appContext, locale);

    if(!ReportPreferenceCache.getInstance().getLoaded()) {
      ReportPreferenceCache.getInstance().loadPreferences(appContext);
    }
  }

  /**
   * Rasterizes each view into an ARGB bitmap sized to the drawn plot area times screen density and
   * writes it as PNG into the cache directory under the name at the same index in plotPaths, which
   * must have at least as many names as there are views. Returns false at the first file that
   * cannot be opened or closed, leaving files already written in place; createPDFFile later reads
   * these files by the same names.
   */
  public static boolean writePlotsToPNG(List<View> plots, List<String> plotPaths, Context context) {

    final int DRAWN_PLOT_WIDTH = 595; //A4 width in points (1 pt = 1/72 inch)
    final int DRAWN_PLOT_HEIGHT = 410; //DRAWN_PLOT_WIDTH / RENDER_PLOT_ASPECT_RATIO

    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    Bitmap.Config conf = Bitmap.Config.ARGB_8888;

    int pathIndex = 0;

    for (View plot : plots) {
      Bitmap plotPicture;
      // The +1 rounds up after truncation; with density 2 this gives a 1191 by 821 pixel bitmap.
      plotPicture = Bitmap.createBitmap((int) (DRAWN_PLOT_WIDTH * dm.density + 1), (int) (DRAWN_PLOT_HEIGHT * dm.density + 1), conf);

      Log.d(TAG, "Create Bitmap with width=" + plotPicture.getWidth() + " height=" + plotPicture.getHeight() + " Size=" + plotPicture.getHeight() * plotPicture.getWidth() * 4);

      Canvas canvas = new Canvas(plotPicture);
      // The view draws at its current layout size; the bitmap only supplies the target pixels.
      plot.draw(canvas);//draw the view to the canvas

      FileOutputStream fos;
      try {
        // The index advances in step with the views, pairing view i with name i.
        File file = new File(context.getCacheDir(), plotPaths.get(pathIndex++));
        fos = new FileOutputStream(file);
      } catch (IOException e) {
        CLog.e(TAG, e);
        return false;
      }

      // PNG is lossless, so the quality argument has no effect.
      plotPicture.compress(Bitmap.CompressFormat.PNG, 100, fos);

      try {
        fos.close();
      } catch (IOException e) {
        CLog.e(TAG, e);
        return false;
      }

      // Releases the pixel memory at once, since several large bitmaps are created in a row.
      plotPicture.recycle();
    }
    return true;
  }

  /**
   * Writes the report into a file in the temporary sharing directory and returns whether the whole
   * document was written. The stream is closed in the finally block even if drawing throws, and a
   * failed close turns the result into false.
   */
  public boolean createPDFFile(String fileName, ReportSinglePoint rep, List<byte[]> pictures, List<String> plotPaths) {
    FileOutputStream out = null;
    try {
      File f = new File(FileOperationHelper.getTemporarySharingDirectory(mContext), fileName);
      out = new FileOutputStream(f);
    } catch (IOException e) {
      CLog.e(TAG, e);
      return false;
    }

    boolean success = false;
    try {
      success = createPDF(out, rep, pictures, plotPaths);
    } finally {
      try {
        out.close();
      } catch (IOException e) {
        CLog.e(TAG, e);
        success = false;
      }
    }
    return success;
  }

  /**
   * Builds an A4 colour document with zero margins, so canvas coordinates are page points from the
   * top-left corner. Page one is always drawn; a picture page follows only when pictures is
   * non-empty, and both pages are given the total so their footers read one of two and two of two.
   * The document is closed after writing whether or not writeTo fails.
   */
  private boolean createPDF(@NonNull OutputStream outPutStream, ReportSinglePoint rep, List<byte[]> pictures, List<String> plotPaths) {
    PrintAttributes attr = new PrintAttributes.Builder()
        .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
        .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
        .setMinMargins(new PrintAttributes.Margins(0, 0, 0, 0))
        .build();

    mDocument = new PrintedPdfDocument(mContext, attr);

    int actualPageNumber = 1;
    int totalPageCount = actualPageNumber;

    if (pictures.size() > 0)
      totalPageCount = 2;

    // The number is post-incremented, so the picture page receives number 2.
    addReportSingleMeasurementPage(actualPageNumber++, totalPageCount, rep, plotPaths);

    if (pictures.size() > 0)
      addReportPicturePages((actualPageNumber), totalPageCount, pictures, rep);

    if (outPutStream != null) {
      try {
        mDocument.writeTo(outPutStream);
      } catch (IOException e) {
        CLog.e(TAG, e);
        return false;
      } finally {
        mDocument.close();
      }
    } else {
      return false;
    }

    return true;
  }

  /**
   * Deletes the named file from the app's files directory if present; a missing file is ignored
   * and the delete result is only logged.
   */
  public static void cleanUp(String filename, Context context) {
    File f = new File(context.getFilesDir(), filename);

    if (f.exists()) {
      boolean delSuccess;
      delSuccess = f.delete();
      Log.d(TAG, "Delete was succesfull: " + delSuccess);
    }
  }

  /**
   * Copies the current configuration before changing the locale so the caller's resources stay
   * untouched; strings from the returned context resolve for the given locale.
   */
  private Context getReportContext(Context context, Locale locale) {
    Configuration configuration = new Configuration(context.getResources().getConfiguration());
    configuration.setLocale(locale);
    return context.createConfigurationContext(configuration);
  }

  /**
   * Draws the whole first page in a fixed order: header boxes, footer, bottom boxes, result line
   * with fail messages, plots, then the result table. The order matters for the shared fill paint:
   * drawFooter sets it back to black, and each later helper sets its own text size.
   */
  private void addReportSingleMeasurementPage(int currentPageNumber, int totalPageNumber, ReportSinglePoint rep, List<String> plotPaths) {
    PrintedPdfDocument.Page page = mDocument.startPage(currentPageNumber - 1); // zero index!

    Paint paint = new Paint();
    paint.setColor(Color.BLACK);
    paint.setStyle(Paint.Style.STROKE);
    paint.setTextSize(10);

    Paint fill = new Paint();
    fill.setColor(Color.BLACK);
    fill.setStyle(Paint.Style.FILL);
    fill.setSubpixelText(true);
    fill.setLinearText(true);

    drawTitle(mContext.getString(R.string.report_title_single), fill, page);

    ArrayList<String> entries = new ArrayList<String>(10);
    ArrayList<String> labels = new ArrayList<String>(10);
    collectInfo(rep, labels, entries);

    // Info and logo boxes are drawn the same way on both pages.
    drawInfoBox(labels, entries, fill, page);
    drawLogoBox(page, rep.getLogo());

    // Today's date in the device time zone in short localized style; it goes into the footer and
    // next to a customer signature, while the operator box gets the measuring date.
    String createDateStr = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT));

    drawFooter(createDateStr, currentPageNumber, totalPageNumber, fill, page.getCanvas());
    drawCommentBox(rep.getComment(), fill, paint, page.getCanvas());

    if (ReportGenerator.getDrawCustomer()) {
      drawSignatureCustomerBox(createDateStr, fill, paint, rep, page.getCanvas());
    }

    drawSignatureOperatorBox(rep.getMeasuringDate(), fill, paint, rep, page.getCanvas());
    // The measurement count tells drawResult where the table ends so the fail messages go below
    // it.
    drawResult(mContext.getString(rep.isPassed() ? R.string.passed : R.string.failed),
        getFailMessage(rep), rep.getResultTable().getMeasurementCount(), fill, page.getCanvas());

    // Resolves each plot name against the cache directory, where writePlotsToPNG stored them.
    String[] plots = new String[plotPaths.size()];
    int pathIndex = 0;
    for (String plotPath : plotPaths) {
      File plotPic = new File(mContext.getCacheDir(), plotPath);
      plots[pathIndex] = plotPic.getPath();
      pathIndex++;
    }

    drawPlots(plots, page.getCanvas());
    drawResultTable(page.getCanvas(), fill, rep);
    mDocument.finishPage(page);
  }

  /**
   * Builds the second page: decodes up to MAXIMUM_PICTURE_COUNT pictures, ignoring any further
   * ones, fits each into its grid cell keeping its aspect ratio, then repeats the info and logo
   * boxes and adds the footer. The footer here shows the measuring date rather than today's date.
   */
  private void addReportPicturePages(int page, int pages, List<byte[]> pictures, ReportSinglePoint rep) {
    int noOfrcvPictures = 0;

    if (pictures.size() <= MAXIMUM_PICTURE_COUNT) {
      noOfrcvPictures = pictures.size();
    } else {
      noOfrcvPictures = MAXIMUM_PICTURE_COUNT;
    }

    // Page indices are zero based, so page number 2 starts page index 1.
    PrintedPdfDocument.Page pageContent = mDocument.startPage(page - 1);

    Paint fill = new Paint();
    fill.setColor(Color.BLACK);
    fill.setStyle(Paint.Style.FILL);

    Paint paint = new Paint();
    paint.setColor(Color.BLACK);
    paint.setStyle(Paint.Style.STROKE);
    paint.setTextSize(10);

    for (int i = 0; i < noOfrcvPictures; i++) {
      ByteArrayInputStream bis = new ByteArrayInputStream(pictures.get(i));
      Bitmap bmPic = BitmapFactory.decodeStream(bis);

      int width = bmPic.getWidth();
      int height = bmPic.getHeight();
      int byteCount = bmPic.getByteCount();

      Log.d(TAG, "Picture Num. " + i + " Width: " + width + " Height: " + height + " Byte count: " + byteCount);

      Canvas c = pageContent.getCanvas();
      Rect src = new Rect(0, 0, bmPic.getWidth(), bmPic.getHeight());
      float picAspectRatio = bmPic.getWidth() * 1.0f / bmPic.getHeight();
      Rect destRectCurrentPicture = getPictureDestinationRect(i, noOfrcvPictures, c.getWidth(), c.getHeight());

      Rect dest = null;
      // If the cell is relatively wider than the picture, the picture takes the full cell height
      // and is centered horizontally; otherwise it takes the full width and is centered
      // vertically. A 200 by 100 cell with a 4:3 picture gives a rectangle about 132 wide and 100
      // high in the cell's middle.
      if (destRectCurrentPicture.width() * 1.0f / destRectCurrentPicture.height() > picAspectRatio) { //rect is wider, adjust rect
        dest = new Rect(destRectCurrentPicture.centerX() - (int) (destRectCurrentPicture.height() * 0.5f * picAspectRatio), destRectCurrentPicture.top, destRectCurrentPicture.centerX() + (int) (destRectCurrentPicture.height() * 0.5f * picAspectRatio), destRectCurrentPicture.bottom);
      } else { //rect is higher, adjust rect
        dest = new Rect(destRectCurrentPicture.left, destRectCurrentPicture.centerY() - (int) (destRectCurrentPicture.width() * 0.5f / picAspectRatio), destRectCurrentPicture.right, destRectCurrentPicture.centerY() + (int) (destRectCurrentPicture.width() * 0.5f / picAspectRatio));
      }

      c.drawBitmap(bmPic, src, dest, null);
      // Releases the decoded pixels before the next picture is decoded.
      bmPic.recycle();
    }

    ArrayList<String> entries = new ArrayList<String>(10);
    ArrayList<String> labels = new ArrayList<String>(10);

    collectInfo(rep, labels, entries);

    drawInfoBox(labels, entries, fill, pageContent);
    drawLogoBox(pageContent, rep.getLogo());
    drawFooter(rep.getMeasuringDate(), page, pages, fill, pageContent.getCanvas());

    mDocument.finishPage(pageContent);
  }

  /**
   * Draws the title at x 16 on baseline 32 in 24 point text, leaving the shared paint at that
   * size.
   */
  private void drawTitle(String title, @NonNull Paint fillPaint, @NonNull PrintedPdfDocument.Page page) {
    fillPaint.setTextSize(TITLE_TEXT_SIZE);
    page.getCanvas().drawText(title, GEN_PADDING_LEFT, TITLE_BASE_LINE, fillPaint);
  }

  /**
   * Fills two parallel lists, a label and its entry at the same index; optional fields are skipped
   * when null or empty, while the guideline, sensor and date rows are always added. With no
   * customer given, the first row is the closure.
   */
  private void collectInfo(ReportSinglePoint rep, List<String> infoLabels, List<String> entries) {
    addWhenAvailable(infoLabels, entries, rep.getCustomer(), mContext.getString(R.string.report_customer_label));
    addWhenAvailable(infoLabels, entries, rep.getClosure(), mContext.getString(R.string.report_closure_label));
    addWhenAvailable(infoLabels, entries, rep.getClosureType(), mContext.getString(R.string.report_closure_type_label));

    ResourceProvider resourceProvider = new ResourceProvider(mContext);
    // The measuring point is stored as a name and mapped back to its type to get a localized
    // display name.
    InspectionPointType inspPoint = InspectionPointType.getByName(rep.getMeasuringPoint());

    addWhenAvailable(infoLabels, entries, resourceProvider.getString(inspPoint.getNameResource()), mContext.getString(R.string.report_point_label));

    infoLabels.add(mContext.getString(R.string.report_guideline_label));
    entries.add(rep.getGuideline());

    addWhenAvailable(infoLabels, entries, rep.getCompany(), mContext.getString(R.string.company_label));
    addWhenAvailable(infoLabels, entries, rep.getOperator(), mContext.getString(R.string.report_tester_label));

    infoLabels.add(mContext.getString(R.string.report_sensor_label));

    // An empty calibration date selects the sensor text without the calibration part.
    if (!rep.getCalibrationDate().equals(""))
      entries.add(String.format(mContext.getString(R.string.report_sensor_string), rep.getDeviceName(), rep.getDeviceNum(), rep.getCalibrationDate()));
    else
      entries.add(String.format(mContext.getString(R.string.report_sensor_string_no_calib), rep.getDeviceName(), rep.getDeviceNum()));

    infoLabels.add(mContext.getString(R.string.report_date_label));
    entries.add(rep.getMeasuringDate());

    Log.d(TAG, "Size entries:" + entries.size());
    Log.d(TAG, "Size labels:" + entries.size());
  }

  /**
   * Adds the pair only when the entry is non-null and non-empty, keeping both lists the same
   * length.
   */
  private void addWhenAvailable(List<String> labels, List<String> entries, String newEntry, String addLabel) {
    if (newEntry != null) {
      if (!newEntry.isEmpty()) {
        labels.add(addLabel);
        entries.add(newEntry);
      }
    }
  }

  /**
   * Draws the label and entry columns below the title. The row pitch is the glyph height of "a"
   * plus 1.5 times it: with a height of 4, rows are 4 + 6 = 10 points apart and the first baseline
   * is at 60. Labels are read by the entries index, so both lists must be the same length.
   */
  private void drawInfoBox(@NonNull List<String> labels, @NonNull List<String> entries, @NonNull Paint fillPaint, @NonNull PrintedPdfDocument.Page page) {
    fillPaint.setTextSize(STANDARD_TEXT_SIZE);

    int lebvelStringBaseWidth = GEN_PADDING_LEFT;
    int entityStringBaseWidth = lebvelStringBaseWidth + INFO_BOX_SECOND_INDENTION;

    Rect textBounds = new Rect();
    fillPaint.getTextBounds("a", 0, 1, textBounds);

    float upperBorder = TITLE_BASE_LINE + INFO_MARGIN_TOP + INFO_BOX_PADDING;

    int baseLineSpacing = (int) (textBounds.height() * 1.5);
    int baseLine = (int) upperBorder + textBounds.height();

    for (int index = 0; index < entries.size(); index++) {
      page.getCanvas().drawText(labels.get(index), lebvelStringBaseWidth, baseLine, fillPaint);
      page.getCanvas().drawText(entries.get(index), entityStringBaseWidth, baseLine, fillPaint);
      baseLine += textBounds.height() + baseLineSpacing;
    }
  }

  /**
   * Draws the large result line above the table area and, under the table, the fail messages one
   * per line. The table spans measurements + 1 rows from its top, so starting at measurements + 2
   * row heights leaves one empty row; with 3 measurements and a row height of 10, the first line
   * sits 50 points below the table top.
   */
  private void drawResult(String resultStringLoc, String failMessage, int measurements, Paint fill, @NonNull Canvas canvas) {
    fill.setTextSize(RESULT_TEXT_SIZE);

    String resultLabel = mContext.getString(R.string.report_result_label);

    Rect textBounds = new Rect();
    // Measures the label without its last character; the result word then starts at 16 plus that
    // width plus 16.
    int labelLength = resultLabel.length() - 1;
    fill.getTextBounds(resultLabel, 0, labelLength, textBounds);

    canvas.drawText(resultLabel, GEN_PADDING_LEFT, canvas.getHeight() - RESULT_BASE_LINE_ANCHOR_BOTTOM, fill);
    canvas.drawText(resultStringLoc, GEN_PADDING_LEFT + textBounds.width() + GEN_PADDING_RIGHT,
        canvas.getHeight() - RESULT_BASE_LINE_ANCHOR_BOTTOM, fill);

    fill.setTextSize(STANDARD_TEXT_SIZE);
    Rect entryTextBounds = new Rect();
    fill.getTextBounds("a", 0, 1, entryTextBounds);
    int baseLineSpacing = (int) (entryTextBounds.height() * 2.5);

    float upperBorder = canvas.getHeight() - RESULT_TABLE_ANCHOR_BOTTOM + baseLineSpacing * (measurements + 2);

    if (failMessage != null) {
      if (!failMessage.isEmpty()) {
        // Splits on any line break style; each piece is drawn on its own baseline, 1.5 glyph
        // heights apart.
        String[] lines = failMessage.split("\r\n|\r|\n");

        fill.setTextSize(STANDARD_TEXT_SIZE); // needs to be set here to properley calculate the FailStrings baseline spacing

        Rect lineEntryTextBounds = new Rect();
        fill.getTextBounds("a", 0, 1, lineEntryTextBounds);

        int lineSpaceing = (int) (lineEntryTextBounds.height() * 1.5);
        int lineCount = 0;

        for (String line : lines) {
          canvas.drawText(line, GEN_PADDING_LEFT, upperBorder + lineCount * lineSpaceing, fill);
          lineCount++;
        }
      }
    }
  }

  /**
   * Gathers fail messages from each single measurement and then from the mean measurement, merged
   * by message and parameter, and formats one line per group. Indices are zero based and printed
   * plus one, and a negative index prints the short mean title, so indices 0 and 2 start the line
   * with "(1,3) :". Returns an empty string when nothing failed, and also as soon as a null entry
   * is met.
   */
  private String getFailMessage(ReportSinglePoint rep) {
    StringBuilder failMessage = new StringBuilder();

    List<FailMessageViewData> messages = new ArrayList<>();

    for (SingleMeasurement singleResults : rep.getMeasurements()) {
      getFailMessagesForResults(singleResults, messages);
    }

    if (rep.getMeanMeasurement() != null) {
      getFailMessagesForResults(rep.getMeanMeasurement(), messages);
    }

    for (FailMessageViewData entry : messages) {
      if (entry == null) {
        return "";
      }

      failMessage.append("(");
      for (Integer index : entry.getIndices()) {
        if (index < 0) {
          failMessage.append(mContext.getString(R.string.mean_title_short));
        } else {
          failMessage.append(index + 1);
        }
        failMessage.append(",");
      }
      // The trailing comma after the last index becomes the closing bracket and separator.
      int lastComma = failMessage.lastIndexOf(",");
      failMessage.replace(lastComma, lastComma + 1, ") :");

      // Only the parameter-limit message is a format string; it receives the unit of the failing
      // parameter.
      if (entry.getMessage() == RuleFailMessage.ParamLimitFailed)
        failMessage.append(String.format(mContext.getString(RuleFailMessage.getStringId(entry.getMessage())), ParameterType.getUnitForReport(entry.getParameterType(), mContext)));
      else
        failMessage.append(mContext.getString(RuleFailMessage.getStringId(entry.getMessage())));

      failMessage.append("\n");
    }

    int pos = failMessage.lastIndexOf("\n");

    if (pos >= 0) {
      failMessage.replace(pos, pos + 1, "\n");
    }

    return failMessage.toString();
  }

  /**
   * Scans one measurement's results and records each failed result that carries a fail message. A
   * result whose message and parameter match an existing entry adds its measurement index to that
   * entry; otherwise a new entry is started, so the list keeps the order of first appearance.
   */
  private void getFailMessagesForResults(ForceMeasurement forceMeasForPoint, List<FailMessageViewData> allMessages) {
    for (MeasurementResult resultItem : forceMeasForPoint.getResults()) {
      boolean setNew = true;

      if (!resultItem.isPassed()) {
        if (resultItem.getFailMessage() != null) {
          for (FailMessageViewData messageItem : allMessages) {
            if (messageItem.getMessage() == resultItem.getFailMessage() && messageItem.getParameterType() == resultItem.getType().getParam()) {
              messageItem.getIndices().add(resultItem.getMeasurementIndex());
              setNew = false;
              break;
            }
          }
          if (setNew) {
            allMessages.add(new FailMessageViewData(resultItem.getFailMessage(), resultItem.getType().getParam(), resultItem.getMeasurementIndex()));
          }
        }
      }
    }
  }

  /**
   * The table top sits RESULT_TABLE_ANCHOR_BOTTOM points above the page bottom; outline and
   * contents use the same row height of 2.5 glyph heights so the text lands inside the cells.
   */
  private void drawResultTable(@NonNull Canvas canvas, @NonNull Paint fill, @NonNull ReportSinglePoint report) {
    fill.setTextSize(STANDARD_TEXT_SIZE);
    Rect textBounds = new Rect();
    fill.getTextBounds("a", 0, 1, textBounds);
    int baseLineSpacing = (int) (textBounds.height() * 2.5);

    int upperBorder = canvas.getHeight() - RESULT_TABLE_ANCHOR_BOTTOM;

    drawResultTableOutline(fill, report.getResultTable().getParameterCount(), report.getResultTable().getMeasurementCount(), canvas);
    fillResultTable(GEN_PADDING_LEFT, upperBorder, baseLineSpacing, report.getResultTable(), canvas, fill);
  }

  /**
   * Draws a grid of measurementCount + 1 rows by parameterCount + 1 columns; row 0 holds the units
   * and column 0 the measurement titles, and both get a filled background under their outline.
   * Column 0 spans x 16 to 92 and column c spans 92 + (c - 1) * 64 to 92 + c * 64, so column 2
   * covers 156 to 220.
   */
  private void drawResultTableOutline(@NonNull Paint textpaint, int parameterCount, int measurementCount, @NonNull Canvas canvas) {
    Paint fillPaint = new Paint();
    fillPaint.setColor(Color.parseColor("#EEEEEE"));
    fillPaint.setStyle(Paint.Style.FILL);

    Paint outlinePaint = new Paint();
    outlinePaint.setStyle(Paint.Style.STROKE);

    textpaint.setTextSize(STANDARD_TEXT_SIZE);
    Rect textBounds = new Rect();
    textpaint.getTextBounds("a", 0, 1, textBounds);

    int baseLineSpacing = (int) (textBounds.height() * 2.5);

    int upperBorderTable = canvas.getHeight() - RESULT_TABLE_ANCHOR_BOTTOM;

    // Both loops include their bound, adding the header row and the title column to the counts.
    for (int row = 0; row <= measurementCount; row++) {
      for (int column = 0; column <= parameterCount; column++) {
        int leftBase = (column == 0) ? 0 : RESULT_TABLE_CELL_WIDTH_FIRST + (column - 1) * RESULT_TABLE_CELL_WIDTH;
        Rect tableElementRect = new Rect(GEN_PADDING_LEFT + leftBase, upperBorderTable + row * baseLineSpacing,
            GEN_PADDING_LEFT + RESULT_TABLE_CELL_WIDTH_FIRST + column * RESULT_TABLE_CELL_WIDTH, upperBorderTable + (row + 1) * baseLineSpacing);

        if (column == 0 || row == 0)
          canvas.drawRect(tableElementRect, fillPaint);

        canvas.drawRect(tableElementRect, outlinePaint);
      }
    }
  }

  /**
   * Writes unit headers into row 0, titles into column 0 and each value into its row and column;
   * values that did not pass are drawn in the failed colour using a copy of the fill paint. A
   * missing unit is drawn as a single space.
   */
  private void fillResultTable(int leftBase, int upperBase, int baseLineSpacing, @NonNull ResultTable tableEntries, @NonNull Canvas canvas, @NonNull Paint fill) {
    for (int param = 0; param < tableEntries.getParameterCount(); param++) {
      String paramUnit = ParameterType.getUnitForReport(tableEntries.getForceParams().get(param), mContext);
      if (paramUnit == null)
        paramUnit = " ";
      fillTable(0, param + 1, leftBase + RESULT_TABLE_FIRST_EXTRA_WIDTH, upperBase, baseLineSpacing, RESULT_TABLE_CELL_WIDTH, paramUnit, canvas, fill);
    }

    // The counter advances for every title, the mean included, so it both selects the row and
    // numbers the measurements.
    int measurement = 1;
    for (String title : tableEntries.getMeasurementTitles()) {
      String measureString = (!title.equals("mean")) ?
          String.format(mContext.getString(R.string.measurement_title), measurement) :
          mContext.getString(R.string.mean_title);

      fillTable(measurement++, 0, leftBase, upperBase, baseLineSpacing, RESULT_TABLE_CELL_WIDTH, measureString, canvas, fill);
    }

    Paint resultFill_failed = new Paint(fill);
    resultFill_failed.setColor(ContextCompat.getColor(mContext, R.color.failedColor));

    for (ResultTableEntry table : tableEntries.getEntries()) {
      fillTable(table.getMeasNumber(), table.getParamNumber(), leftBase + RESULT_TABLE_FIRST_EXTRA_WIDTH, upperBase, baseLineSpacing, RESULT_TABLE_CELL_WIDTH,
          NumberFormatter.formatToLocaleString(table.getValue(), 2, AndroidDefaultLocale.get(mContext)), canvas, table.isPassed() ? fill : resultFill_failed);
    }
  }

  /**
   * Turns a row and column into a text position: x adds an 8 point inset to the column start, y
   * puts the baseline two thirds down the row. With a row height of 10, row 1 text sits at top +
   * 16.67.
   */
  private void fillTable(int horizontalAxis, int varitcalAxis, int leftBase, int upperBase, int baseLineSpacing, int cellWidth, String entry, @NonNull Canvas canvas, Paint fill) {
    fill.setTextSize(STANDARD_TEXT_SIZE);
    canvas.drawText(entry, leftBase + 8 + varitcalAxis * cellWidth,
        upperBase + horizontalAxis * baseLineSpacing + (float) ((float) baseLineSpacing / 3.0f) * 2.0f, fill);
  }

  /**
   * Draws the logo to the right of the info text; the box spans x 424 to 587 and y 48 to 174 on a
   * 595 wide page, with the image area inset by 8. An image relatively wider than that area fills
   * its width and is top aligned; otherwise it fills the height and is centered horizontally.
   * Nothing is drawn for a null or empty logo, and the box has no outline.
   */
  private void drawLogoBox(@NonNull PrintedPdfDocument.Page page, @Nullable byte[] logo) {
    Rect logoBoxRect = new Rect(GEN_PADDING_LEFT + INFO_BOX_WIDTH + INFO_BOX_PADDING, TITLE_BASE_LINE + INFO_MARGIN_TOP,
        page.getCanvas().getWidth() - GEN_PADDING_RIGHT + INFO_BOX_PADDING, TITLE_BASE_LINE + INFO_MARGIN_TOP + INFO_BOX_HEIGHT);
    Rect logoRect = new Rect(logoBoxRect.left + INFO_BOX_PADDING, logoBoxRect.top + INFO_BOX_PADDING,
        logoBoxRect.right - INFO_BOX_PADDING, logoBoxRect.bottom - INFO_BOX_PADDING);

    if (logo != null && logo.length > 0) {
      Bitmap logoPic = BitmapFactory.decodeByteArray(logo, 0, logo.length);
      Rect src = new Rect(0, 0, logoPic.getWidth(), logoPic.getHeight());

      float picAspectRatio = src.width() * 1.0f / src.height();
      Rect dest = null;
      if (logoRect.width() * 1.0f / logoRect.height() > picAspectRatio) //rect is wider, adjust rect
        dest = new Rect(logoRect.centerX() - (int) (logoRect.height() * 0.5f * picAspectRatio), logoRect.top, logoRect.centerX() + (int) (logoRect.height() * 0.5f * picAspectRatio), logoRect.bottom);
      else //rect is higher, adjust rect
        dest = new Rect(logoRect.left, logoRect.top, logoRect.right, logoRect.top + (int) (logoRect.width() / picAspectRatio));

      page.getCanvas().drawBitmap(logoPic, src, dest, null);
    }
  }

  /**
   * Draws the comment box at the lower left, 250 wide and 56 high, with its caption beneath, and
   * fills in up to four rows of comment text; anything beyond the fourth row is dropped.
   */
  private void drawCommentBox(@Nullable String comment, @NonNull Paint fill, @NonNull Paint paint, @NonNull Canvas canvas) {
    Rect textBounds = new Rect();
    fill.setTextSize(LABEL_TEXT_SIZE);
    String label = mContext.getString(R.string.report_comments_label);
    fill.getTextBounds("a", 0, 1, textBounds);
    // The box ends 32 points plus 1.1 caption heights above the page bottom, so the caption drawn
    // with its baseline at height - 30 fits between box and page edge.
    int baseLine = canvas.getHeight() - (COMMENT_BOX_ANCHOR_BOTTOM + COMMENT_BOX_HEIGHT + (int) (textBounds.height() * 1.1f));
    int leftWidth = GEN_PADDING_LEFT;
    int rightWidth = GEN_PADDING_LEFT + COMMENT_BOX_WIDTH;
    int topWidth = baseLine;
    int bottomWidth = topWidth + COMMENT_BOX_HEIGHT;
    int MAX_COMMENT_BOX_ROWS = 4;

    canvas.drawRect(leftWidth, topWidth, rightWidth, bottomWidth, paint);
    canvas.drawText(label, leftWidth + COMMENT_BOX_PADDING, canvas.getHeight() - (COMMENT_BOX_ANCHOR_BOTTOM - 2), fill);

    if (comment != null && !comment.isEmpty()) {
      fill.setTextSize(STANDARD_TEXT_SIZE);
      fill.getTextBounds("a", 0, 1, textBounds);

      int textHeight = textBounds.height();
      int lineNumber = 0;
      int textBoxWidth = COMMENT_BOX_WIDTH - 2 * COMMENT_BOX_PADDING;
      String[] words = comment.split("\r\n|\r|\n");
      int startPos = 0;

      // a line that is too wide is split and its rest is handled in the next pass
      for (int i = 0; i < words.length && lineNumber < MAX_COMMENT_BOX_ROWS; ) {
        fill.getTextBounds(words[i], startPos, words[i].length(), textBounds);
        if (textBounds.width() < textBoxWidth) {
          // Rows are two glyph heights apart, the first baseline one glyph height below the inner
          // padding.
          canvas.drawText(words[i], startPos, words[i].length(), leftWidth + COMMENT_BOX_PADDING,
              topWidth + COMMENT_BOX_PADDING + textHeight + lineNumber * 2 * textHeight, fill);
          lineNumber++;
          i++;
          startPos = 0; //reset next word start pos
        } else {
          // Estimates the break from the share of the remaining text that fits: if 100 remaining
          // characters measure 468 points against the 234 point text width, the break falls 50
          // characters on. If a space lies at or before that point and after startPos, the row
          // ends there and the next row starts after the space.
          int newLineStart = (int) (((double) textBoxWidth / (double) textBounds.width()) * ((double) (words[i].length() - startPos))) + startPos;
          int nextStart = newLineStart;
          int spacePos = words[i].lastIndexOf(" ", newLineStart); //ensures that a line does not start with a space
          if (spacePos > startPos) {
            newLineStart = spacePos;
            nextStart = spacePos + 1;
          }
          canvas.drawText(words[i], startPos, newLineStart, leftWidth + COMMENT_BOX_PADDING,
              topWidth + COMMENT_BOX_PADDING + textHeight + lineNumber * 2 * textHeight, fill);
          lineNumber++;
          startPos = nextStart;
        }
      }
    }
  }

  /**
   * Draws the customer signature box between the comment box and the operator box, x 282 to 422 on
   * a 595 wide page, with its caption below. If the signature file exists, today's date is written
   * just above the caption and the image is fitted, centered, into the inner rectangle.
   */
  private void drawSignatureCustomerBox(String createDateStr, @NonNull Paint fill, @NonNull Paint paint, @NonNull ReportSinglePoint rep, @NonNull Canvas canvas) {
    Rect textBounds = new Rect();
    fill.setTextSize(LABEL_TEXT_SIZE);
    fill.getTextBounds("a", 0, 1, textBounds);
    String labelLoc = mContext.getString(R.string.report_date_signature_label_customer);
    int baseLine = canvas.getHeight() - (COMMENT_BOX_ANCHOR_BOTTOM + COMMENT_BOX_HEIGHT + (int) (textBounds.height() * 1.1f));

    int leftWidth = GEN_PADDING_LEFT + COMMENT_BOX_WIDTH + GEN_PADDING_RIGHT;
    int rightWidth = leftWidth + getSignatureBoxWidth(canvas.getWidth());
    int topWidth = baseLine;
    int bottomWidth = topWidth + COMMENT_BOX_HEIGHT;

    // Draw customer signature box
    Rect rect = new Rect(leftWidth, topWidth, rightWidth, bottomWidth);
    // The inner rectangle's right edge uses the box width computed for a page 16 points narrower,
    // giving 414 instead of 422 on a 595 wide page.
    Rect textBoxRect = new Rect(leftWidth + INFO_BOX_PADDING, topWidth + INFO_BOX_PADDING, leftWidth + getSignatureBoxWidth(canvas.getWidth() - GEN_PADDING_LEFT), bottomWidth - INFO_BOX_PADDING);

    canvas.drawRect(rect, paint);
    canvas.drawText(labelLoc, leftWidth + INFO_BOX_PADDING, canvas.getHeight() - (COMMENT_BOX_ANCHOR_BOTTOM - 2), fill);

    BitmapFactory.Options opts = new BitmapFactory.Options();
    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

    String signaturePath = null;
    // An empty or missing path leaves signaturePath null, so neither date nor image is drawn.
    if (rep.getPathToCustomerSignature() != null && !rep.getPathToCustomerSignature().isEmpty())
      signaturePath = rep.getPathToCustomerSignature();

    // Draw customer signature
    if (signaturePath != null && new File(signaturePath).exists()) {

      canvas.drawText(createDateStr, leftWidth + INFO_BOX_PADDING, canvas.getHeight() - (COMMENT_BOX_ANCHOR_BOTTOM + textBounds.height() + 2), fill);

      Bitmap logoPic = BitmapFactory.decodeFile(signaturePath, opts);

      Rect src = new Rect(0, 0, logoPic.getWidth(), logoPic.getHeight());
      float picAspectRatio = src.width() * 1.0f / src.height();
      Rect dest = null;
      if (textBoxRect.width() * 1.0f / textBoxRect.height() > picAspectRatio) { //rect is wider, adjust rect
        dest = new Rect(textBoxRect.centerX() - (int) (textBoxRect.height() * 0.5f * picAspectRatio), textBoxRect.top, textBoxRect.centerX() + (int) (textBoxRect.height() * 0.5f * picAspectRatio), textBoxRect.bottom);
      } else { //rect is higher, adjust rect
        dest = new Rect(textBoxRect.left, textBoxRect.centerY() - (int) (textBoxRect.width() * 0.5f / picAspectRatio), textBoxRect.right, textBoxRect.centerY() + (int) (textBoxRect.width() * 0.5f / picAspectRatio));
      }

      canvas.drawBitmap(logoPic, src, dest, null);
    }
  }

  /**
   * Draws the operator signature box at the right edge, x 439 to 579 on a 595 wide page. A stored
   * path that does not exist as given is retried relative to SignaturePathProvider.APP_PATH; the
   * passed date, the measuring date, appears only when the image file is found.
   */
  private void drawSignatureOperatorBox(String createDateStr, @NonNull Paint fill, @NonNull Paint paint, @NonNull ReportSinglePoint rep, @NonNull Canvas canvas) {
    Rect textBounds = new Rect();
    fill.setTextSize(LABEL_TEXT_SIZE);
    String labelLoc = mContext.getString(R.string.report_date_signature_label_operator);
    fill.getTextBounds("a", 0, 1, textBounds);

    int baseLine = canvas.getHeight() - (COMMENT_BOX_ANCHOR_BOTTOM + COMMENT_BOX_HEIGHT + (int) (textBounds.height() * 1.1f));
    int leftWidth = canvas.getWidth() - GEN_PADDING_RIGHT - getSignatureBoxWidth(canvas.getWidth());
    int rightWidth = canvas.getWidth() - GEN_PADDING_RIGHT;
    int topWidth = baseLine;
    int bottomWidth = topWidth + COMMENT_BOX_HEIGHT;

    // Draw operator signature box
    Rect rect = new Rect(leftWidth, topWidth, rightWidth, bottomWidth);
    // The inner rectangle ends 32 points from the page's right edge, 16 inside the box.
    Rect textBoxRect = new Rect(leftWidth + INFO_BOX_PADDING, topWidth + INFO_BOX_PADDING, canvas.getWidth() - GEN_PADDING_RIGHT - GEN_PADDING_RIGHT, bottomWidth - INFO_BOX_PADDING);

    canvas.drawRect(rect, paint);
    canvas.drawText(labelLoc, leftWidth + INFO_BOX_PADDING, canvas.getHeight() - (COMMENT_BOX_ANCHOR_BOTTOM - 2), fill);

    BitmapFactory.Options opts = new BitmapFactory.Options();
    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

    String signaturePath = null;
    if (rep.getOperatorSignaturePath() != null && !rep.getOperatorSignaturePath().isEmpty()) {
      signaturePath = rep.getOperatorSignaturePath();
      if (signaturePath != null && !new File(signaturePath).exists()) {
        signaturePath = new File(SignaturePathProvider.APP_PATH, rep.getOperatorSignaturePath()).getPath();
      }
    }

    // Draw operator signature
    if (signaturePath != null && new File(signaturePath).exists()) {

      canvas.drawText(createDateStr, leftWidth + INFO_BOX_PADDING, canvas.getHeight() - (COMMENT_BOX_ANCHOR_BOTTOM + textBounds.height() + 2), fill);

      Bitmap logoPic = BitmapFactory.decodeFile(signaturePath, opts);

      Rect src = new Rect(0, 0, logoPic.getWidth(), logoPic.getHeight());

      float picAspectRatio = src.width() * 1.0f / src.height();
      Rect dest = null;
      if (textBoxRect.width() * 1.0f / textBoxRect.height() > picAspectRatio) { //rect is wider, adjust rect
        dest = new Rect(textBoxRect.centerX() - (int) (textBoxRect.height() * 0.5f * picAspectRatio), textBoxRect.top, textBoxRect.centerX() + (int) (textBoxRect.height() * 0.5f * picAspectRatio), textBoxRect.bottom);
      } else { //rect is higher, adjust rect
        dest = new Rect(textBoxRect.left, textBoxRect.centerY() - (int) (textBoxRect.width() * 0.5f / picAspectRatio), textBoxRect.right, textBoxRect.centerY() + (int) (textBoxRect.width() * 0.5f / picAspectRatio));
      }

      canvas.drawBitmap(logoPic, src, dest, null);
    }
  }

  /**
   * Draws two footer lines in the footer colour: the bottom one, 8 points above the page edge,
   * holds the company at left and the creation date right aligned; 6 points higher come the app
   * name with its version text and the page count. The shared paint is reset to black at the end
   * because later helpers draw with it.
   */
  private void drawFooter(String dateValue, int currentPageNumber, int totalPageNumber, @NonNull Paint fill, @NonNull Canvas canvas) {
    int lineStartY = canvas.getHeight() - GEN_PADDING_BOTTOM;
    int lineStartY2Line = lineStartY - FOOTER_TEXT_SIZE;

    //style Setup
    fill.setTextSize(FOOTER_TEXT_SIZE);
    fill.setColor(Color.parseColor(FOOTER_COLOR));

    String createDate = String.format(mContext.getString(R.string.report_footer_date), dateValue);
    String versionText = mContext.getString(R.string.app_name) + " 1.2.4";
    String companyName = mContext.getString(R.string.report_footer_company);
    String pageNumbers = String.format(mContext.getString(R.string.report_footer_page), currentPageNumber, totalPageNumber);

    canvas.drawText(companyName, GEN_PADDING_LEFT, lineStartY, fill);
    canvas.drawText(createDate, getRightAlignedX(canvas.getWidth(), fill, createDate), lineStartY, fill);

    canvas.drawText(versionText, GEN_PADDING_LEFT, lineStartY2Line, fill);
    canvas.drawText(pageNumbers, getRightAlignedX(canvas.getWidth(), fill, pageNumbers), lineStartY2Line, fill);

    fill.setColor(Color.BLACK);
  }

  /**
   * Draws each plot PNG into its slot above the result table. The first decode reads only the
   * image bounds for logging; the second decodes full pixels at sample size 1. The slot is fitted
   * to RENDER_PLOT_ASPECT_RATIO and the bitmap is scaled into it, matching the files from
   * writePlotsToPNG, which are rendered at that ratio.
   */
  private void drawPlots(String[] plotPaths, @NonNull Canvas canvas) {
    for (int i = 0; i < plotPaths.length; i++) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      options.inPreferredConfig = Bitmap.Config.ARGB_8888;
      Bitmap plotPic = BitmapFactory.decodeFile(plotPaths[i], options);

      int width = options.outWidth;
      int height = options.outHeight;
      int bytePerPixel = 4;

      Log.d(TAG, "Bitmap size =" + width * height * bytePerPixel);

      Rect destRectCurrentPicture = getPlotDestinationRect(i, plotPaths.length, canvas.getWidth(), canvas.getHeight());

      //find optimal rectangle
      Rect dest = null;
      if (destRectCurrentPicture.width() * 1.0f / destRectCurrentPicture.height() > RENDER_PLOT_ASPECT_RATIO) //rect is wider, adjust rect
        dest = new Rect(destRectCurrentPicture.centerX() - (int) (destRectCurrentPicture.height() * 0.5f * RENDER_PLOT_ASPECT_RATIO), destRectCurrentPicture.top, destRectCurrentPicture.centerX() + (int) (destRectCurrentPicture.height() * 0.5f * RENDER_PLOT_ASPECT_RATIO), destRectCurrentPicture.bottom);
      else //rect is higher, adjust rect
        dest = new Rect(destRectCurrentPicture.left, destRectCurrentPicture.centerY() - (int) (destRectCurrentPicture.width() * 0.5f / RENDER_PLOT_ASPECT_RATIO), destRectCurrentPicture.right, destRectCurrentPicture.centerY() + (int) (destRectCurrentPicture.width() * 0.5f / RENDER_PLOT_ASPECT_RATIO));

      options.inJustDecodeBounds = false;
      options.inSampleSize = 1;

      Log.d(TAG, "Bitmap sampled size  =" + (width * 1.0f / options.inSampleSize) * (height * 1.0f / options.inSampleSize) * 1.0f * bytePerPixel);

      plotPic = BitmapFactory.decodeFile(plotPaths[i], options);
      Rect src = new Rect(0, 0, plotPic.getWidth(), plotPic.getHeight());

      canvas.drawBitmap(plotPic, src, dest, null);
    }
  }

  /**
   * The plot area runs from y 182, below the info box, down to the table top, and is 563 wide on a
   * 595 page. On a page about 841 high that is 441 tall, so two plots get 212 points each and are
   * narrowed to about 306 wide to keep the plot ratio.
   */
  private Rect getPlotDestinationRect(int currentPictureIndex, int pictureCount, int canvasWidth, int canvasHeight) {
    int plotsTop = TITLE_BASE_LINE + INFO_MARGIN_TOP + INFO_BOX_HEIGHT + PLOTS_TOP_MARGIN;
    return getDestinationRect(currentPictureIndex, pictureCount, GEN_PADDING_LEFT, plotsTop,
            canvasWidth - GEN_PADDING_LEFT - GEN_PADDING_RIGHT, canvasHeight - RESULT_TABLE_ANCHOR_BOTTOM - plotsTop,
            PLOTS_MIDDLE_MARGIN);
  }

  /**
   * The picture area runs from y 190 to 48 points above the page bottom, starting at x 8 and 579
   * wide, with 16 points between cells.
   */
  private Rect getPictureDestinationRect(int currentPictureIndex, int pictureCount, int canvasWidth, int canvasHeight) {
    int picturesTop = TITLE_BASE_LINE + INFO_MARGIN_TOP + INFO_BOX_HEIGHT + PICTURES_TOP_MARGIN;
    return getDestinationRect(currentPictureIndex, pictureCount, GEN_PADDING_LEFT / 2, picturesTop,
        canvasWidth - GEN_PADDING_LEFT - GEN_PADDING_RIGHT + GEN_PADDING_RIGHT, canvasHeight - 48 - picturesTop,
        GEN_PADDING_RIGHT);
  }

  /**
   * Splits the area into one full cell, two stacked halves, or a two by two grid for three or four
   * items, leaving margin between cells; margin / 2 is integer division, so a margin of 16 gives 8
   * on each side. Returns null for counts outside one to four or an index outside the layout.
   */
  private Rect getDestinationRect(int currentPictureIndex, int pictureCount, int left, int top, int fullWidth, int fullHeight, int margin) {
    switch (pictureCount) {
      case 1: {
        return new Rect(left, top, left + fullWidth, top + fullHeight);
      }
      case 2: {
        switch (currentPictureIndex) {
          case 0: {
            return new Rect(left, top, left + fullWidth, (int) (top + fullHeight * 0.5 - margin / 2));
          }
          case 1: {
            return new Rect(left, (int) (top + fullHeight * 0.5 + margin / 2), fullWidth + left, top + fullHeight);
          }
        }
        break;
      }
      case 3:
      case 4: {
        switch (currentPictureIndex) {
          case 0: {
            return new Rect(left, top, (int) (left + fullWidth * 0.5 - margin / 2), (int) (top + fullHeight * 0.5 - margin / 2));
          }
          case 1: {
            return new Rect((int) (left + fullWidth * 0.5 + margin / 2), top, left + fullWidth, (int) (top + fullHeight * 0.5 - margin / 2));
          }
          case 2: {
            return new Rect(left, (int) (top + fullHeight * 0.5 + margin / 2), (int) (left + fullWidth * 0.5 - margin / 2), top + fullHeight);
          }
          case 3: {
            return new Rect((int) (left + fullWidth * 0.5 + margin / 2), (int) (top + fullHeight * 0.5 + margin / 2), left + fullWidth, top + fullHeight);
          }
        }
        break;
      }
    }
    return null;
  }

  /**
   * Returns the x where text must start so it ends 16 points before the given border, using the
   * paint's current text size.
   */
  private static int getRightAlignedX(int borderXCoordinate, @NonNull Paint paintModel, @NonNull String text) {
    Rect textBounds = new Rect();
    paintModel.getTextBounds(text, 0, text.length(), textBounds);
    return borderXCoordinate - GEN_PADDING_RIGHT - textBounds.width();
  }

  /**
   * Splits the width left after the comment box and margins into two signature boxes minus a gap:
   * for a 595 wide page, (595 - 250 - 32) / 2 - 16 = 140.
   */
  private static int getSignatureBoxWidth(int pageWidth) {
    return (pageWidth - COMMENT_BOX_WIDTH - GEN_PADDING_LEFT - GEN_PADDING_RIGHT) / 2 - GEN_PADDING_RIGHT;
  }

  /**
   * Reads the preference that decides whether the customer signature box is drawn on page one.
   */
  private static boolean getDrawCustomer() {
    return ReportPreferenceCache.getInstance().getAddUserSignature();
  }
}
