/*
 * Stand-in for Facebook sign-in (com.sromku.simple.fb), which no registry serves. It signs in
 * nobody for real: the account it signs in is the one set for this machine by the system
 * properties simplefb.first_name, simplefb.last_name and simplefb.email; with none set, the login
 * fails as a refused sign-in does.
 */
package com.sromku.simple.fb;

public class SimpleFacebookConfiguration {
    final String mAppId;
    final String mNamespace;
    final Permission[] mPermissions;

    private SimpleFacebookConfiguration(Builder builder) {
        mAppId = builder.mAppId;
        mNamespace = builder.mNamespace;
        mPermissions = builder.mPermissions;
    }

    public static class Builder {
        private String mAppId;
        private String mNamespace;
        private Permission[] mPermissions = new Permission[0];

        public Builder setAppId(String appId) {
            mAppId = appId;
            return this;
        }

        public Builder setNamespace(String namespace) {
            mNamespace = namespace;
            return this;
        }

        public Builder setPermissions(Permission[] permissions) {
            mPermissions = permissions;
            return this;
        }

        public SimpleFacebookConfiguration build() {
            return new SimpleFacebookConfiguration(this);
        }
    }
}
