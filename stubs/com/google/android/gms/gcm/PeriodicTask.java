/*
 * Stand-in for Google Play services' PeriodicTask, which no registry here serves: a task for
 * a GcmTaskService, due every period seconds, within flex seconds before the period's end.
 */
package com.google.android.gms.gcm;

public class PeriodicTask {

    private final String serviceName;
    private final String tag;
    private final long period;
    private final long flex;

    private PeriodicTask(Builder builder) {
        serviceName = builder.serviceName;
        tag = builder.tag;
        period = builder.period;
        flex = builder.flex;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getTag() {
        return tag;
    }

    public long getPeriod() {
        return period;
    }

    public long getFlex() {
        return flex;
    }

    public static class Builder {
        private String serviceName;
        private String tag;
        private long period;
        private long flex;

        public Builder setService(Class<? extends GcmTaskService> service) {
            serviceName = service.getName();
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setPeriod(long period) {
            this.period = period;
            return this;
        }

        public Builder setFlex(long flex) {
            this.flex = flex;
            return this;
        }

        /**
         * This stub's build checks nothing, unlike Play services, which throws
         * IllegalArgumentException when no tag or service has been set.
         */
        public PeriodicTask build() {
            return new PeriodicTask(this);
        }
    }
}
