/*
 * Computes when a shop group's stock cycle began and when it next refreshes, either daily or
 * weekly, from the group's hour, minute and day. The cycle key is built from the cycle start's
 * date, so every moment inside one cycle yields the same key and the key changes at the refresh
 * time. find turns config text into a constant.
 */
package io.lumine.cosmetics.shops;

import java.time.DayOfWeek;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public enum ShopRefreshType {
    DAILY {
        @Override
        public String getCycleKey(ShopNpcGroup group, ZonedDateTime now) {
            return "daily:" + DateTimeFormatter.ISO_LOCAL_DATE.format(getCycleStart(group, now).toLocalDate());
        }

        @Override
        public ZonedDateTime getCycleStart(ShopNpcGroup group, ZonedDateTime now) {
            // The start is today at the refresh time, or yesterday if that time is still ahead;
            // for example, a refresh at 06:00 with now at 03:00 gives a start of yesterday 06:00
            // and a next refresh of today 06:00.
            ZonedDateTime cycleStart = now
                    .withHour(group.getRefreshHour())
                    .withMinute(group.getRefreshMinute())
                    .withSecond(0)
                    .withNano(0);
            if (now.isBefore(cycleStart)) {
                cycleStart = cycleStart.minusDays(1);
            }
            return cycleStart;
        }

        @Override
        public ZonedDateTime getNextRefresh(ShopNpcGroup group, ZonedDateTime now) {
            return getCycleStart(group, now).plusDays(1);
        }
    },
    WEEKLY {
        @Override
        public String getCycleKey(ShopNpcGroup group, ZonedDateTime now) {
            return "weekly:" + DateTimeFormatter.ISO_LOCAL_DATE.format(getCycleStart(group, now).toLocalDate());
        }

        @Override
        public ZonedDateTime getCycleStart(ShopNpcGroup group, ZonedDateTime now) {
            DayOfWeek day = group.getRefreshDay();
            // previousOrSame keeps today when today is the refresh day. So with a Monday refresh
            // at 06:00 and now at Monday 03:00, the start lands on today 06:00, which is still
            // ahead, and the week is stepped back to last Monday 06:00.
            ZonedDateTime cycleStart = now
                    .with(TemporalAdjusters.previousOrSame(day))
                    .withHour(group.getRefreshHour())
                    .withMinute(group.getRefreshMinute())
                    .withSecond(0)
                    .withNano(0);
            if (now.isBefore(cycleStart)) {
                cycleStart = cycleStart.minusWeeks(1);
            }
            return cycleStart;
        }

        @Override
        public ZonedDateTime getNextRefresh(ShopNpcGroup group, ZonedDateTime now) {
            return getCycleStart(group, now).plusWeeks(1);
        }
    };

    public abstract String getCycleKey(ShopNpcGroup group, ZonedDateTime now);

    public abstract ZonedDateTime getCycleStart(ShopNpcGroup group, ZonedDateTime now);

    public abstract ZonedDateTime getNextRefresh(ShopNpcGroup group, ZonedDateTime now);

    /**
     * Null, blank or unknown input returns null instead of throwing; matching trims and
     * upper-cases, so " weekly " gives WEEKLY.
     */
    public static @Nullable ShopRefreshType find(String input) {
        if (input == null || input.isBlank()) {
            return null;
        }
        try {
            return ShopRefreshType.valueOf(input.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
