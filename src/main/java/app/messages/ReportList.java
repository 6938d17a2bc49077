/*
 * Holds a protobuf message with two repeated fields: field 1 is a list of UTF-8 strings (tags) and
 * field 2 is a list of ReportItem messages, plus any unknown fields read from the wire. Bytes are
 * parsed by the stream constructor, which ReportParser calls, while the nested builder collects
 * data through merges and produces instances through buildPartial. Builder and message share list
 * objects, so the builder's bitField0_ bits record whether it owns a private mutable copy, and it
 * copies a list before writing into one that may be shared. Size and hash are cached on first use,
 * so a message's lists must not change after it is built.
 */
package app.messages;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.LazyStringArrayList;
import com.google.protobuf.LazyStringList;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ReportList extends GeneratedMessageV3 implements MessageOrBuilder {
    /**
     * Created in the static block with empty lists; toBuilder and mergeFromReport compare against
     * it by identity.
     */
    public static final ReportList DEFAULT_INSTANCE;
    public static final ReportParser PARSER;
    /**
     * A value of -1 means not yet checked, 1 means initialized and 0 means not initialized;
     * isInitialized stores its answer here.
     */
    public byte memoizedIsInitialized;
    /**
     * Unmodifiable once a message is built or parsed.
     */
    public List<ReportItem> items;
    public LazyStringList tags;

    /**
     * Leaves tags and items null; buildPartial assigns both right after calling this.
     */
    public ReportList(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.memoizedIsInitialized = -1;
    }

    /**
     * Starts with both lists empty; used for DEFAULT_INSTANCE, by newInstance and as the first
     * step of the parsing constructor.
     */
    public ReportList() {
        this.memoizedIsInitialized = -1;
        this.tags = LazyStringArrayList.EMPTY;
        this.items = Collections.emptyList();
    }

    @Override
    public final Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent builderParent) {
        return new ReportListBuilder(builderParent);
    }

    @Override
    public final ReportListBuilder toBuilder() {
        ReportListBuilder builder;
        // Both branches return a new builder, but only a non-default message is merged in; merging
        // the default would add nothing anyway.
        if (this == DEFAULT_INSTANCE) {
            builder = new ReportListBuilder();
        } else {
            builder = new ReportListBuilder();
            builder.mergeFromReport(this);
        }
        return builder;
    }

    @Override
    public final boolean equals(Object obj) {
        // Messages are equal when tags, items and unknown fields all match element by element and
        // in order; a non-ReportList argument is left to the superclass.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ReportList)) {
            return super.equals(obj);
        }
        ReportList reportList = (ReportList) obj;
        if (!this.tags.equals(reportList.tags)) {
            return false;
        }
        return this.items.equals(reportList.items) && this.unknownFields.equals(reportList.unknownFields);
    }

    @Override
    public final Message getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Parser<ReportList> getParserForType() {
        return PARSER;
    }

    @Override
    public final int getSerializedSize() {
        // A value of -1 marks a size not yet computed; the first call stores the total so later
        // calls skip walking the lists.
        int memoizedSize = this.memoizedSize;
        if (memoizedSize != -1) {
            return memoizedSize;
        }
        int tagsSize = 0;
        // the helper accumulates the size of the tag at each index
        for (int i = 0; i < this.tags.size(); i++) {
            tagsSize = com.google.api.b_2.a(this.tags, i, tagsSize);
        }
        // Each tag adds one byte for its field-1 key, because 10 fits in a single varint byte, on
        // top of the helper's sum; for 3 tags that is 3 plus tagsSize.
        int size = (this.tags.size() * 1) + 0 + tagsSize;
        for (int i = 0; i < this.items.size(); i++) {
            // computeMessageSize counts the field-2 key, the length prefix and the item's own
            // encoded size.
            size += CodedOutputStream.computeMessageSize(2, this.items.get(i));
        }
        // Unknown fields are counted because writeTo also emits them, so the size matches the
        // bytes written.
        int serializedSize = this.unknownFields.getSerializedSize() + size;
        this.memoizedSize = serializedSize;
        return serializedSize;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    @Override
    public final int hashCode() {
        // A value of 0 means not computed, so a message whose hash works out to exactly 0 is
        // recomputed on every call.
        int memoizedHashCode = this.memoizedHashCode;
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hashCode = OneofOuterClass.DESCRIPTOR.hashCode() + 779;
        // An empty list skips its step, so only non-empty fields change the seed that comes from
        // the message descriptor.
        if (this.tags.size() > 0) {
            hashCode = com.google.api.a_2.a(hashCode, 37, 1, 53) + this.tags.hashCode();
        }
        if (this.items.size() > 0) {
            hashCode = com.google.api.a_2.a(hashCode, 37, 2, 53) + this.items.hashCode();
        }
        // Unknown fields are mixed in last, so they take part in the hash just as they do in
        // equals.
        int result = (hashCode * 29) + this.unknownFields.hashCode();
        this.memoizedHashCode = result;
        return result;
    }

    @Override
    public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return OneofOuterClass.FIELD_ACCESSOR_TABLE.ensureFieldAccessorsInitialized(ReportList.class, ReportListBuilder.class);
    }

    @Override
    public final boolean isInitialized() {
        byte initialized = this.memoizedIsInitialized;
        if (initialized == 1) {
            return true;
        }
        if (initialized == 0) {
            return false;
        }
        // No field of this message has a check, so the first call stores 1 and later calls return
        // the cached value.
        this.memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public final Message.Builder newBuilderForType() {
        // Calls toBuilder on the default instance, which yields a fresh empty builder.
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    public final Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unusedPrivateParameter) {
        return new ReportList();
    }

    @Override
    public final void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        // the helper writes the tag at the index and yields the next index
        for (int i = 0; i < this.tags.size(); i = androidx.appcompat.widget.n0_2.a(this.tags, i, codedOutputStream, 1, i, 1)) {
        }
        // Fields go out in number order, tags first, then items, then unknown fields, which are
        // the same parts that getSerializedSize counts.
        for (int i = 0; i < this.items.size(); i++) {
            codedOutputStream.writeMessage(2, this.items.get(i));
        }
        this.unknownFields.writeTo(codedOutputStream);
    }

    public static final class ReportListBuilder extends GeneratedMessageV3.Builder implements MessageOrBuilder {
        /**
         * Bit 1 set means tags is a private LazyStringArrayList, and bit 2 set means items is a
         * private ArrayList. A clear bit means the list may be shared with a built or merged
         * message and must be copied before any write.
         */
        public int bitField0_;
        /**
         * Once created, this holds the item data and items is null, so code must check this field
         * rather than items.
         */
        public RepeatedFieldBuilderV3<ReportItem, ReportItem.ReportItemBuilder, Object> itemsBuilder;
        public List<ReportItem> items;
        public LazyStringList tags;

        public ReportListBuilder() {
            this.tags = LazyStringArrayList.EMPTY;
            this.items = Collections.emptyList();
            // When field builders are forced, items moves into a RepeatedFieldBuilderV3 at
            // construction.
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                getItemsFieldBuilder();
            }
        }

        public ReportListBuilder(GeneratedMessageV3.BuilderParent builderParent) {
            super(builderParent);
            this.tags = LazyStringArrayList.EMPTY;
            this.items = Collections.emptyList();
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                getItemsFieldBuilder();
            }
        }

        public final RepeatedFieldBuilderV3<ReportItem, ReportItem.ReportItemBuilder, Object> getItemsFieldBuilder() {
            if (this.itemsBuilder == null) {
                // The second argument tells the field builder whether the current list is already
                // privately owned (bit 2), that is, whether it may change the list in place or
                // must copy it first.
                this.itemsBuilder = new RepeatedFieldBuilderV3(this.items, (this.bitField0_ & 2) != 0, getParentForChildren(), isClean());
                // Items is nulled so the list has a single owner; buildPartial, mergeFromReport
                // and resetFields all branch on whether itemsBuilder is null.
                this.items = null;
            }
            return this.itemsBuilder;
        }

        @Override
        public final GeneratedMessageV3.Builder addRepeatedField(Descriptors.FieldDescriptor fieldDescriptor, Object obj) {
            return (ReportListBuilder) super.addRepeatedField(fieldDescriptor, obj);
        }

        @Override
        public final Message build() {
            ReportList result = buildPartial();
            // ReportList.isInitialized checks no field, so the result is returned and the
            // exception is not thrown.
            if (result.isInitialized()) {
                return result;
            }
            throw AbstractMessage.Builder.newUninitializedMessageException(result);
        }

        @Override
        public final ReportList buildPartial() {
            ReportList reportList = new ReportList(this);
            // An owned tag list is wrapped read-only and its bit cleared, so message and builder
            // now share it and the next merge copies it before writing. For example, 3 & -2 leaves
            // 2.
            if ((this.bitField0_ & 1) != 0) {
                this.tags = this.tags.getUnmodifiableView();
                this.bitField0_ &= -2;
            }
            reportList.tags = this.tags;
            RepeatedFieldBuilderV3<ReportItem, ReportItem.ReportItemBuilder, Object> itemsBuilder = this.itemsBuilder;
            if (itemsBuilder == null) {
                // Applies the same rule to items, where -3 clears bit 2; for example, 2 & -3 gives
                // 0.
                if ((this.bitField0_ & 2) != 0) {
                    this.items = Collections.unmodifiableList(this.items);
                    this.bitField0_ &= -3;
                }
                reportList.items = this.items;
            } else {
                reportList.items = itemsBuilder.build();
            }
            onBuilt();
            return reportList;
        }

        @Override
        public final GeneratedMessageV3.Builder clear() {
            resetFields();
            return this;
        }

        @Override
        public final GeneratedMessageV3.Builder clearField(Descriptors.FieldDescriptor fieldDescriptor) {
            return (ReportListBuilder) super.clearField(fieldDescriptor);
        }

        @Override
        public final ReportListBuilder clone() {
            return (ReportListBuilder) super.clone();
        }

        @Override
        public final AbstractMessage.Builder mergeFrom(Message message) {
            if (message instanceof ReportList) {
                mergeFromReport((ReportList) message);
            } else {
                super.mergeFrom(message);
            }
            return this;
        }

        public final void mergeFromReport(ReportList reportList) {
            // Merging the default instance adds nothing, so the method returns without marking the
            // builder as changed.
            if (reportList == ReportList.DEFAULT_INSTANCE) {
                return;
            }
            if (!reportList.tags.isEmpty()) {
                // An empty builder list adopts the other message's list by reference and clears
                // bit 1, so the list is copied before any later write. For example, builder []
                // merged with other [a] gives the shared [a].
                if (this.tags.isEmpty()) {
                    this.tags = reportList.tags;
                    this.bitField0_ &= -2;
                } else {
                    // Otherwise the list is copied into an owned list once, and the other tags are
                    // then appended, keeping order and duplicates: [a] merged with [a, b] gives
                    // [a, a, b].
                    if ((this.bitField0_ & 1) == 0) {
                        this.tags = new LazyStringArrayList(this.tags);
                        this.bitField0_ |= 1;
                    }
                    this.tags.addAll(reportList.tags);
                }
                onChanged();
            }
            // Without a field builder, items follow the same adopt-or-copy-then-append rule as
            // tags.
            if (this.itemsBuilder == null) {
                if (!reportList.items.isEmpty()) {
                    if (this.items.isEmpty()) {
                        this.items = reportList.items;
                        this.bitField0_ &= -3;
                    } else {
                        if ((this.bitField0_ & 2) == 0) {
                            this.items = new ArrayList(this.items);
                            this.bitField0_ |= 2;
                        }
                        this.items.addAll(reportList.items);
                    }
                    onChanged();
                }
            } else if (!reportList.items.isEmpty()) {
                // An empty field builder is dropped and the other list is adopted by reference. A
                // new field builder is made only when field builders are forced; otherwise items
                // is used directly.
                if (this.itemsBuilder.isEmpty()) {
                    this.itemsBuilder.dispose();
                    this.itemsBuilder = null;
                    this.items = reportList.items;
                    this.bitField0_ &= -3;
                    this.itemsBuilder = GeneratedMessageV3.alwaysUseFieldBuilders ? getItemsFieldBuilder() : null;
                } else {
                    this.itemsBuilder.addAllMessages(reportList.items);
                }
            }
            // Unknown fields of the other message are merged here, even when both of its lists are
            // empty.
            super.mergeUnknownFields(ReportList.extractUnknownFields(reportList));
            onChanged();
        }

        public final void mergeFromStream(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) {
            try {
                // Holds whatever the parser read before it failed, taken from the exception.
                ReportList unfinished = null;
                ReportList parsedMessage;
                try {
                    try {
                        ReportList.PARSER.getClass();
                        // The whole message is parsed with the stream constructor first and then
                        // merged like any other ReportList.
                        parsedMessage = new ReportList(codedInputStream, extensionRegistryLite);
                    } catch (InvalidProtocolBufferException e) {
                        unfinished = (ReportList) e.getUnfinishedMessage();
                        throw e.unwrapIOException();
                    }
                } catch (Throwable e) {
                    // Partial data is merged before rethrowing, so the builder keeps the fields
                    // read before the error.
                    if (unfinished != null) {
                        mergeFromReport(unfinished);
                    }
                    throw e;
                }
                mergeFromReport(parsedMessage);
            } catch (Throwable throwable) {
                // rethrow throws the same throwable without wrapping it, so a checked IOException
                // passes through undeclared.
                throw rethrow(throwable);
            }
        }

        @Override
        public final AbstractMessage.Builder mergeFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) {
            mergeFromStream(codedInputStream, extensionRegistryLite);
            return this;
        }

        @Override
        public final GeneratedMessageV3.Builder mergeUnknownFields(UnknownFieldSet unknownFieldSet) {
            return (ReportListBuilder) super.mergeUnknownFields(unknownFieldSet);
        }

        @Override
        public final GeneratedMessageV3.Builder setField(Descriptors.FieldDescriptor fieldDescriptor, Object obj) {
            return (ReportListBuilder) super.setField(fieldDescriptor, obj);
        }

        @Override
        public final GeneratedMessageV3.Builder setRepeatedField(Descriptors.FieldDescriptor fieldDescriptor, int i, Object obj) {
            return (ReportListBuilder) super.setRepeatedField(fieldDescriptor, i, obj);
        }

        @Override
        public final GeneratedMessageV3.Builder setUnknownFields(UnknownFieldSet unknownFieldSet) {
            return (ReportListBuilder) super.setUnknownFields(unknownFieldSet);
        }

        @Override
        public final GeneratedMessageV3.Builder clearOneof(Descriptors.OneofDescriptor oneofDescriptor) {
            return (ReportListBuilder) super.clearOneof(oneofDescriptor);
        }

        @Override
        public final Message getDefaultInstanceForType() {
            return ReportList.DEFAULT_INSTANCE;
        }

        @Override
        public final Descriptors.Descriptor getDescriptorForType() {
            return OneofOuterClass.DESCRIPTOR;
        }

        @Override
        public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return OneofOuterClass.FIELD_ACCESSOR_TABLE.ensureFieldAccessorsInitialized(ReportList.class, ReportListBuilder.class);
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        public final void resetFields() {
            // super.clear resets the unknown fields, then tags goes back to the shared empty list
            // with bit 1 cleared.
            super.clear();
            this.tags = LazyStringArrayList.EMPTY;
            this.bitField0_ &= -2;
            RepeatedFieldBuilderV3<ReportItem, ReportItem.ReportItemBuilder, Object> itemsBuilder = this.itemsBuilder;
            // Without a field builder, items returns to the shared empty list; with one, its
            // contents are cleared in place and it stays in use.
            if (itemsBuilder == null) {
                this.items = Collections.emptyList();
                this.bitField0_ &= -3;
                return;
            }
            itemsBuilder.clear();
        }

        // rethrows any throwable without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    static {
        // Created with empty lists before any builder can compare against it.
        DEFAULT_INSTANCE = new ReportList();
        PARSER = new ReportParser();
    }

    /**
     * Reads fields until tag 0 (end of input) or until parseUnknownField returns false. Keys 10
     * and 18 are fields 1 and 2 with wire type 2 (length-delimited), since key = field number * 8
     * + wire type; for example, 2 * 8 + 2 = 18.
     */
    public ReportList(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        // Sets empty defaults, so fields absent from the input stay empty.
        this();
        // getClass on a null registry throws NullPointerException before any input is read.
        extensionRegistryLite.getClass();
        int done = 0;
        // Bit 1 and bit 2 record that tags or items were replaced with a new mutable list during
        // this parse.
        int mutableBits = 0;
        UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
        while (done == 0) {
            try {
                try {
                    int readTag = codedInputStream.readTag();
                    if (readTag != 0) {
                        if (readTag == 10) {
                            // readStringRequireUtf8 fails the parse on invalid UTF-8; repeated
                            // occurrences of the key append in stream order.
                            String value = codedInputStream.readStringRequireUtf8();
                            if ((mutableBits & 1) == 0) {
                                this.tags = new LazyStringArrayList();
                                mutableBits |= 1;
                            }
                            this.tags.add(value);
                        } else if (readTag == 18) {
                            if ((mutableBits & 2) == 0) {
                                this.items = new ArrayList();
                                mutableBits |= 2;
                            }
                            this.items.add(codedInputStream.readMessage(ReportItem.PARSER, extensionRegistryLite));
                        } else if (!parseUnknownField(codedInputStream, unknownFieldsBuilder, extensionRegistryLite, readTag)) {
                            done = 1;
                        }
                    } else {
                        done = 1;
                    }
                } catch (InvalidProtocolBufferException e) {
                    // The partly filled message is attached to the exception, which
                    // mergeFromStream reads back.
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e) {
                    throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
                }
            } catch (Throwable e) {
                // Lists are frozen and unknown fields set even on failure, so the unfinished
                // message holds everything read up to that point.
                if ((mutableBits & 1) != 0) {
                    this.tags = this.tags.getUnmodifiableView();
                }
                if ((mutableBits & 2) != 0) {
                    this.items = Collections.unmodifiableList(this.items);
                }
                this.unknownFields = unknownFieldsBuilder.build();
                makeExtensionsImmutable();
                throw e;
            }
        }
        if ((mutableBits & 1) != 0) {
            this.tags = this.tags.getUnmodifiableView();
        }
        if ((mutableBits & 2) != 0) {
            this.items = Collections.unmodifiableList(this.items);
        }
        this.unknownFields = unknownFieldsBuilder.build();
        makeExtensionsImmutable();
    }

    /**
     * Lets the builder read another message's unknown fields when merging.
     */
    public static UnknownFieldSet extractUnknownFields(ReportList reportList) {
        return reportList.unknownFields;
    }
}
