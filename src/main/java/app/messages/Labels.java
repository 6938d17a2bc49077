/*
 * Immutable record with a title and a list of tags. Its values are copied from a mutable builder,
 * whose tags default to an empty immutable list.
 */
package app.messages;

import com.google.common.collect.ImmutableList;

public final class Labels extends
    BaseRecord {

    public final String title;

    public final ImmutableList<String> tags;

    public static final class LabelsBuilder {

        public Metadata metadata;

        public String title;

        public ImmutableList<String> tags = ImmutableList.of();

    }

    // --------------------------------------------------------- Constructor --

    public Labels(final LabelsBuilder builder) {

        // Metadata is handed to BaseRecord, and a title left unset stays null.
        super(builder.metadata);

        this.title = builder.title;
        this.tags = builder.tags;
    }
}
