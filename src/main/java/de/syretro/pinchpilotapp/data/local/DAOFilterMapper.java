package de.syretro.pinchpilotapp.data.local;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * The mapper from a generic filter to a DAO {@link DAOFilter}.
 */
public abstract class DAOFilterMapper<T, F extends DAOFilter, E> {
    /**
     * Every filter produced by this mapper works against this one builder, which is fixed at
     * construction.
     */
    private final QueryBuilder<E> mQueryBuilder;

    /**
     * @param qb The query builder to generate the filters for.
     */
    protected DAOFilterMapper(final QueryBuilder<E> qb) {
        mQueryBuilder = qb;
    }

    /**
     * @param genericFilter The object, which holds all the information how to filter on measurements
     */
    public abstract F map(T genericFilter);

    /**
     * @return The query builder
     */
    protected QueryBuilder<E> getQueryBuilder() {
        return mQueryBuilder;
    }
}
