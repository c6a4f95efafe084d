// Stand-in for Helpshift's screen options (not served here): the options, custom metadata, extras and contact-us flows a support screen is opened with.
package com.helpshift.support;

import com.helpshift.support.flows.Flow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiConfig {

    private final Map<String, Object> options = new HashMap<>();
    private final List<Flow> flows = new ArrayList<>();

    /** The options as one map, the custom metadata under "hs-custom-metadata". */
    public Map<String, Object> toMap() {
        return new HashMap<>(options);
    }

    public List<Flow> getCustomContactUsFlows() {
        return flows;
    }

    public static class Builder {

        private final Map<String, Object> options = new HashMap<>();
        private final List<Flow> flows = new ArrayList<>();

        public Builder setRequireEmail(boolean require) {
            options.put("requireEmail", require);
            return this;
        }

        public Builder setShowSearchOnNewConversation(boolean show) {
            options.put("showSearchOnNewConversation", show);
            return this;
        }

        public Builder setShowConversationResolutionQuestion(boolean show) {
            options.put("showConversationResolutionQuestion", show);
            return this;
        }

        public Builder setEnableContactUs(Integer enableContactUs) {
            options.put("enableContactUs", enableContactUs);
            return this;
        }

        public Builder setCustomMetadata(Metadata metadata) {
            options.put("hs-custom-metadata", metadata.toMap());
            return this;
        }

        public Builder setExtras(Map<String, Object> extras) {
            options.putAll(extras);
            return this;
        }

        public Builder setCustomContactUsFlows(List<Flow> customFlows) {
            flows.clear();
            flows.addAll(customFlows);
            return this;
        }

        public ApiConfig build() {
            ApiConfig config = new ApiConfig();
            config.options.putAll(options);
            config.flows.addAll(flows);
            return config;
        }
    }
}
