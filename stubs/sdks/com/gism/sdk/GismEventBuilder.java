/* Stand-in for the ad/attribution SDK of the same package, which no registry serves: it keeps the members that the SDK calls and logs each report it is given. */
package com.gism.sdk;

import com.gism.sdk.event.CustomGismEvent;
import com.gism.sdk.event.GismEvent;
import com.gism.sdk.event.PayGismEvent;
import com.gism.sdk.event.RegisterGismEvent;
import com.gism.sdk.event.RoleGismEvent;
import com.gism.sdk.event.UpgradeGismEvent;

public class GismEventBuilder {

    public static Builder<RoleGismEvent> onRoleEVent() {
        return new Builder<>(new RoleGismEvent());
    }

    public static Builder<UpgradeGismEvent> onUpgradeEvent() {
        return new Builder<>(new UpgradeGismEvent());
    }

    public static Builder<CustomGismEvent> onCustomEvent() {
        return new Builder<>(new CustomGismEvent());
    }

    public static Builder<RegisterGismEvent> onRegisterEvent() {
        return new Builder<>(new RegisterGismEvent());
    }

    public static Builder<PayGismEvent> onPayEvent() {
        return new Builder<>(new PayGismEvent());
    }

    public static class Builder<E extends GismEvent> {
        private final E event;

        Builder(E event) {
            this.event = event;
        }

        public Builder<E> putKeyValue(String key, Object value) {
            event.values.put(key, value);
            return this;
        }

        public Builder<E> action(String action) {
            return putKeyValue("action", action);
        }

        public Builder<E> level(int level) {
            return putKeyValue("level", level);
        }

        public Builder<E> isRegisterSuccess(boolean success) {
            return putKeyValue("register_success", success);
        }

        public Builder<E> registerType(String type) {
            return putKeyValue("register_type", type);
        }

        public Builder<E> isPaySuccess(boolean success) {
            return putKeyValue("pay_success", success);
        }

        public Builder<E> payAmount(int amount) {
            return putKeyValue("pay_amount", amount);
        }

        public Builder<E> contentType(String type) {
            return putKeyValue("content_type", type);
        }

        public Builder<E> contentName(String name) {
            return putKeyValue("content_name", name);
        }

        public Builder<E> contentID(long id) {
            return putKeyValue("content_id", id);
        }

        public Builder<E> contentNum(int num) {
            return putKeyValue("content_num", num);
        }

        public Builder<E> payChannelName(String channel) {
            return putKeyValue("pay_channel", channel);
        }

        public Builder<E> moneyType(String type) {
            return putKeyValue("money_type", type);
        }

        public E build() {
            return event;
        }
    }
}
