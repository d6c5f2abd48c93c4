/*
 * Models a category in three cases, with the constructor private so that only the nested classes
 * can extend it. Location and Event each carry a timestamp, and Both wraps a Location.
 */
package com.elnezo.cuebiqsdk.sdk2.models;

import java.util.Date;

public abstract class Category {
    private Category() {
    }

    public static final class Location extends Category {
        private final Date timestamp;

        public Location(Date timestamp) {
            this.timestamp = timestamp;
        }

        public final Date getTimestamp() {
            return timestamp;
        }
    }

    public static final class Event extends Category {
        private final Date timestamp;

        public Event(Date timestamp) {
            this.timestamp = timestamp;
        }

        public final Date getTimestamp() {
            return timestamp;
        }
    }

    /**
     * Holds only a Location, so its timestamp is the location's.
     */
    public static final class Both extends Category {
        private final Location location;

        public Both(Location location) {
            this.location = location;
        }

        public final Location getLocation() {
            return location;
        }
    }
}
