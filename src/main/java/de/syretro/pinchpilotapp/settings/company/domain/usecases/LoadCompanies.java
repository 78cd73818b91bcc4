/*
 * Loads every executing company from the data source and returns the list to the use-case callback
 * wrapped in a ResponseValue. On failure it calls the no-argument onError, because this plain
 * UseCase has no error type to carry a reason. The request holds no parameters.
 */
package de.syretro.pinchpilotapp.settings.company.domain.usecases;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.settings.company.domain.ExecutingCompany;

import java.util.List;

public class LoadCompanies extends UseCase<LoadCompanies.RequestValues,
        LoadCompanies.ResponseValue> {

    private final ForceMeterDataSource mMeasurementDataSource;


    public LoadCompanies(final ForceMeterDataSource measurementDataSource) {
        mMeasurementDataSource = measurementDataSource;
    }

    @Override
    protected void executeUseCase(final LoadCompanies.RequestValues requestValues) {
        mMeasurementDataSource.loadCompanies(new ForceMeterDataSource.LoadCompaniesCallback() {
            @Override
            public void onCompaniesLoaded(final List<ExecutingCompany> companies) {
                // The callback's list goes into the response as it is, and getCompanies() returns
                // that same reference.
                getUseCaseCallback().onSuccess(new ResponseValue(companies));
            }

            @Override
            public void onLoadingFailed() {
                getUseCaseCallback().onError();
            }
        });
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private List<ExecutingCompany> mCompanies;

        public ResponseValue(final List<ExecutingCompany> companies) {
            mCompanies = companies;
        }

        public List<ExecutingCompany> getCompanies() {
            return mCompanies;
        }
    }

    /**
     * Empty, because loading all companies takes no filter.
     */
    public static class RequestValues implements UseCase.RequestValues {

    }
}
