/*
 * Holds a protobuf message whose single oneof carries either an ItemMessage as field 1 or a
 * SubMessage as field 2, keeping the active case in caseNumber and its payload in value. Instances
 * come from the stream constructor that Parser2 calls, from the nested Builder's buildPartial, or
 * from the no-argument constructor used for the shared default instance. Serialization, size,
 * equality and hashing all branch on caseNumber and then fold in the preserved unknown fields.
 * Size and hash are cached the first time they are computed, so a later change to the public
 * fields is not reflected in them.
 */
package app.wrapper;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;
import util.OneofCaseHelper;

import java.io.IOException;

public final class WrapperMessage extends GeneratedMessageV3 implements MessageOrBuilder {
    /**
     * Raw oneof case: 0 for none, 1 for the item field, 2 for the sub field; getCaseNumber
     * re-encodes it for callers.
     */
    public int caseNumber;
    /**
     * Payload of the active case, cast to ItemMessage or SubMessage according to caseNumber.
     */
    public Object value;
    /**
     * Cache for isInitialized: -1 means not yet checked, 1 means true and 0 means false.
     */
    public byte memoizedIsInitialized;

    public static final WrapperMessage defaultInstance;
    public static final Parser2 PARSER;

    public WrapperMessage(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.caseNumber = 0;
        this.memoizedIsInitialized = -1;
    }

    public WrapperMessage() {
        this.caseNumber = 0;
        this.memoizedIsInitialized = -1;
    }

    public WrapperMessage(CodedInputStream stream, ExtensionRegistryLite lite)
            throws InvalidProtocolBufferException {
        // Delegating first resets caseNumber to 0 and the initialization cache to -1 before any
        // input is read.
        this();
        // A null registry is refused before any input is consumed.
        if (lite == null) {
            throw new NullPointerException();
        }

        // Collects tags this message does not recognise, so they survive a parse and re-serialize
        // round trip.
        UnknownFieldSet.Builder unknownFieldBuilder = UnknownFieldSet.newBuilder();

        try {
            boolean done = false;
            while (!done) {
                // A protobuf tag packs the field number and wire type as (field << 3) | type, so
                // 10 is field 1 and 18 is field 2, both length-delimited; 0 means the input has
                // ended.
                int tag = stream.readTag();

                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    case 10:
                        ItemMessage.Builder itemBuilder = null;
                        // When field 1 appears again, the earlier item is kept in a builder and
                        // the new one is merged into it rather than replacing it, so two records
                        // setting different item fields yield one item with both.
                        if (this.caseNumber == 1) {
                            itemBuilder = ((ItemMessage) this.value).toBuilder();
                        }

                        this.value = stream.readMessage(ItemMessage.PARSER, lite);

                        if (itemBuilder != null) {
                            itemBuilder.mergeFrom((ItemMessage) this.value);
                            this.value = itemBuilder.buildPartial();
                        }

                        this.caseNumber = 1;
                        break;
                    case 18:
                        SubMessage.Builder subBuilder = null;
                        // The same merge rule applies to a repeated field 2; a field-2 record that
                        // follows a field-1 record replaces the item outright, because only a
                        // payload already in the same case is merged.
                        if (this.caseNumber == 2) {
                            subBuilder = ((SubMessage) this.value).toBuilder();
                        }

                        this.value = stream.readMessage(SubMessage.PARSER, lite);

                        if (subBuilder != null) {
                            subBuilder.mergeFrom((SubMessage) this.value);
                            this.value = subBuilder.buildPartial();
                        }

                        this.caseNumber = 2;
                        break;
                    default:
                        // A false result stops the loop just as tag 0 does; otherwise the field is
                        // kept in unknownFieldBuilder.
                        if (!this.parseUnknownField(stream, unknownFieldBuilder, lite, tag)) {
                            done = true;
                        }
                }
            }
        } catch (InvalidProtocolBufferException exception) {
            // Attaching this half-built message lets callers such as Builder.mergeFromStream
            // recover whatever was parsed before the error.
            throw exception.setUnfinishedMessage(this);
        } catch (IOException exception) {
            // Other checked I/O failures are wrapped, so they also surface as
            // InvalidProtocolBufferException carrying the partial message.
            throw (new InvalidProtocolBufferException(exception)).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike, so an unfinished message still carries the
            // unknown fields read so far.
            this.unknownFields = unknownFieldBuilder.build();
            this.makeExtensionsImmutable();
        }
    }

    @Override
    public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return ProtoDescriptors.fieldAccessorTable.ensureFieldAccessorsInitialized(WrapperMessage.class,
                Builder.class);
    }

    @Override
    public final Parser<WrapperMessage> getParserForType() {
        return PARSER;
    }

    public final SubMessage getSubMessage() {
        // An inactive case yields the shared default instance rather than null, so callers can
        // read fields without checking the case first.
        if (this.caseNumber == 2) {
            return (SubMessage) this.value;
        } else {
            return SubMessage.defaultInstance;
        }
    }

    public final ItemMessage getItemMessage() {
        if (this.caseNumber == 1) {
            return (ItemMessage) this.value;
        } else {
            return ItemMessage.defaultInstance;
        }
    }

    // Encoded oneof case: 1 = item message, 2 = sub message, 3 = not set
    public final int getCaseNumber() {
        // Beyond the mapping above, any raw value other than 0, 1 or 2 encodes as 0; for example,
        // a freshly constructed message has raw case 0 and reports 3.
        int caseNumber = this.caseNumber;
        int encoded;
        if (caseNumber != 0) {
            encoded = 1;
            if (caseNumber != 1) {
                encoded = 2;
                if (caseNumber != 2) {
                    encoded = 0;
                }
            }
        } else {
            encoded = 3;
        }
        return encoded;
    }

    @Override
    public final boolean isInitialized() {
        byte initialized = this.memoizedIsInitialized;
        if (initialized == 1) {
            return true;
        } else if (initialized == 0) {
            return false;
        } else {
            // The first call stores 1, so later calls return true from the cache unless the field
            // is reset.
            this.memoizedIsInitialized = 1;
            return true;
        }
    }

    @Override
    public final void writeTo(CodedOutputStream stream) throws java.io.IOException {
        // Only the active case is written, as a length-delimited record under field 1 or 2, and
        // the preserved unknown fields follow it.
        if (this.caseNumber == 1) {
            stream.writeMessage(1, (ItemMessage) this.value);
        }

        if (this.caseNumber == 2) {
            stream.writeMessage(2, (SubMessage) this.value);
        }

        this.unknownFields.writeTo(stream);
    }

    @Override
    public final int getSerializedSize() {
        int size = this.memoizedSize;
        // -1 marks the size as not yet computed; once a size is stored it is returned without
        // re-measuring, so it has to agree with what writeTo emits.
        if (size != -1) {
            return size;
        } else {
            size = 0;
            if (this.caseNumber == 1) {
                size += CodedOutputStream.computeMessageSize(1, (ItemMessage) this.value);
            }

            if (this.caseNumber == 2) {
                size += CodedOutputStream.computeMessageSize(2, (SubMessage) this.value);
            }

            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof WrapperMessage)) {
            // Objects that are not wrappers fall back to the superclass comparison instead of
            // returning false directly.
            return super.equals(obj);
        } else {
            WrapperMessage other = (WrapperMessage) obj;
            // Encoded cases are compared through the helper first; only then is the active payload
            // compared, and a message with no case set compares only its unknown fields.
            boolean result = OneofCaseHelper.same(this.getCaseNumber(), other.getCaseNumber());
            if (!result) {
                return false;
            } else {
                switch (this.caseNumber) {
                    case 0:
                    default:
                        break;
                    case 1:
                        result = this.getItemMessage().equals(other.getItemMessage());
                        if (!result) {
                            return false;
                        }
                        break;
                    case 2:
                        result = this.getSubMessage().equals(other.getSubMessage());
                        if (!result) {
                            return false;
                        }
                }

                result = this.unknownFields.equals(other.unknownFields);
                return result;
            }
        }
    }

    @Override
    public final int hashCode() {
        int hashCode = this.memoizedHashCode;
        // 0 doubles as the not-yet-computed marker, so a hash that happens to compute to 0 is
        // recomputed on every call.
        if (hashCode != 0) {
            return hashCode;
        } else {
            // Seeded from the type's descriptor; the active field then mixes in its number with
            // multiplier 37 and its value hash with 53, and unknown fields are mixed in last with
            // 29.
            hashCode = 779 + ProtoDescriptors.descriptor.hashCode();
            switch (this.caseNumber) {
                case 1:
                    hashCode = 37 * hashCode + 1;
                    hashCode = 53 * hashCode + this.getItemMessage().hashCode();
                    break;
                case 2:
                    hashCode = 37 * hashCode + 2;
                    hashCode = 53 * hashCode + this.getSubMessage().hashCode();
            }

            hashCode = 29 * hashCode + this.unknownFields.hashCode();
            this.memoizedHashCode = hashCode;
            return hashCode;
        }
    }

    @Override
    public final Message.Builder newBuilderForType() {
        // The default instance has no case set, so this yields an empty builder.
        return defaultInstance.toBuilder();
    }

    @Override
    public final Builder toBuilder() {
        Builder builder;
        // The default instance has nothing to copy, so its builder is returned without a merge.
        if (this == defaultInstance) {
            builder = new Builder();
        } else {
            builder = new Builder();
            builder.mergeFrom(this);
        }
        return builder;
    }

    @Override
    public final Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent builderParent) {
        // The parent is handed to the superclass constructor, which lets a nested builder report
        // changes to its parent.
        Builder builder = new Builder(builderParent);
        return builder;
    }

    @Override
    public final Message getDefaultInstanceForType() {
        return defaultInstance;
    }

    @Override
    public final Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unusedPrivateParameter) {
        return new WrapperMessage();
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Lets the nested Builder read another message's unknown fields during mergeFrom.
     */
    public static UnknownFieldSet unknownFieldsOf(WrapperMessage msg) {
        return msg.unknownFields;
    }

    static {
        // Built with caseNumber 0, so its getters return defaults; toBuilder and Builder.mergeFrom
        // recognise it by reference identity.
        defaultInstance = new WrapperMessage();
        PARSER = new Parser2();
    }

    public static final class Builder extends GeneratedMessageV3.Builder
            implements MessageOrBuilder {
        /**
         * Builder-side counterparts of the message's value and caseNumber; buildPartial transfers
         * them into a new message.
         */
        public GeneratedMessageV3 value0;
        public int caseNumber0;

        @Override
        public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return ProtoDescriptors.fieldAccessorTable.ensureFieldAccessorsInitialized(WrapperMessage.class,
                    Builder.class);
        }

        public Builder() {
            this.caseNumber0 = 0;
            // reading the default instance makes sure WrapperMessage is initialised
            WrapperMessage defaultMessage = WrapperMessage.defaultInstance;
        }

        public Builder(GeneratedMessageV3.BuilderParent builderParent) {
            super(builderParent);
            this.caseNumber0 = 0;
            // reading the default instance makes sure WrapperMessage is initialised
            WrapperMessage defaultMessage = WrapperMessage.defaultInstance;
        }

        @Override
        public final GeneratedMessageV3.Builder clear() {
            super.clear();
            // Resetting case and value together stops the builder from holding a payload with no
            // case set.
            this.caseNumber0 = 0;
            this.value0 = null;
            return this;
        }

        @Override
        public final Descriptors.Descriptor getDescriptorForType() {
            return ProtoDescriptors.descriptor;
        }

        @Override
        public final Message getDefaultInstanceForType() {
            return WrapperMessage.defaultInstance;
        }

        @Override
        public final WrapperMessage build() {
            WrapperMessage message = this.buildPartial();
            // Validation runs on the finished message, so a failure reports that message itself.
            if (!message.isInitialized()) {
                throw AbstractMessage.Builder.newUninitializedMessageException(message);
            } else {
                return message;
            }
        }

        @Override
        public final WrapperMessage buildPartial() {
            // The new message starts with caseNumber 0; the value is copied only for cases 1 and
            // 2, while the builder's case is copied unconditionally.
            WrapperMessage message = new WrapperMessage(this);
            int caseNumber = this.caseNumber0;
            if (caseNumber == 1) {
                message.value = this.value0;
            }

            if (caseNumber == 2) {
                message.value = this.value0;
            }

            message.caseNumber = caseNumber;
            this.onBuilt();
            return message;
        }

        @Override
        public final Builder clone() {
            return (Builder) super.clone();
        }

        @Override
        public final GeneratedMessageV3.Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder) super.setField(field, value);
        }

        @Override
        public final GeneratedMessageV3.Builder clearField(Descriptors.FieldDescriptor field) {
            return (Builder) super.clearField(field);
        }

        @Override
        public final GeneratedMessageV3.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return (Builder) super.clearOneof(oneof);
        }

        @Override
        public final GeneratedMessageV3.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index,
                Object value) {
            return (Builder) super.setRepeatedField(field, index, value);
        }

        @Override
        public final GeneratedMessageV3.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder) super.addRepeatedField(field, value);
        }

        @Override
        public final GeneratedMessageV3.Builder setUnknownFields(UnknownFieldSet set) {
            return (Builder) super.setUnknownFields(set);
        }

        @Override
        public final GeneratedMessageV3.Builder mergeUnknownFields(UnknownFieldSet set) {
            return (Builder) super.mergeUnknownFields(set);
        }

        @Override
        public final AbstractMessage.Builder mergeFrom(Message message) {
            // A WrapperMessage takes the typed merge below; any other message goes through the
            // superclass's descriptor-driven merge.
            if (message instanceof WrapperMessage) {
                this.mergeFrom((WrapperMessage) message);
            } else {
                super.mergeFrom(message);
            }
            return this;
        }

        public final void mergeFrom(WrapperMessage message) {
            // Merging the default instance is treated as a no-op, so its empty fields never change
            // the builder.
            if (message == WrapperMessage.defaultInstance) {
                return;
            }
            // A helper result of 0 selects the item branch and 1 the sub branch; any other result
            // leaves the builder's case untouched and merges only unknown fields.
            switch (OneofCaseHelper.ordinal(message.getCaseNumber())) {
                case 0: {
                    ItemMessage item = message.getItemMessage();
                    // If the builder already holds a non-default item, the old and new items are
                    // merged into a fresh one with the old item applied first; otherwise the
                    // incoming item replaces whatever case was held.
                    if (this.caseNumber0 == 1 && this.value0 != ItemMessage.defaultInstance) {
                        ItemMessage.Builder itemBuilder = ItemMessage.defaultInstance.toBuilder();
                        itemBuilder.mergeFrom((ItemMessage) this.value0);
                        itemBuilder.mergeFrom(item);
                        this.value0 = itemBuilder.buildPartial();
                    } else {
                        this.value0 = item;
                    }
                    this.onChanged();
                    this.caseNumber0 = 1;
                    break;
                }
                case 1: {
                    SubMessage sub = message.getSubMessage();
                    // The same rule applies to sub messages; a held item is discarded rather than
                    // merged, because the case switches to 2.
                    if (this.caseNumber0 == 2 && this.value0 != SubMessage.defaultInstance) {
                        SubMessage.Builder subBuilder = SubMessage.defaultInstance.toBuilder();
                        subBuilder.mergeFrom((SubMessage) this.value0);
                        subBuilder.mergeFrom(sub);
                        this.value0 = subBuilder.buildPartial();
                    } else {
                        this.value0 = sub;
                    }
                    this.onChanged();
                    this.caseNumber0 = 2;
                    break;
                }
                default:
                    break;
            }

            // Unknown fields are merged for every oneof outcome, after the oneof itself, followed
            // by one more change notification.
            this.mergeUnknownFields(unknownFieldsOf(message));
            this.onChanged();
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        public final void mergeFromStream(CodedInputStream codedInputStream,
                ExtensionRegistryLite extensionRegistryLite) {
            try {
                WrapperMessage message = null;

                try {
                    // Parsing the whole input into a separate message first means the builder
                    // changes only through mergeFrom, even when parsing fails partway through.
                    message = (WrapperMessage) WrapperMessage.PARSER.parsePartialFrom(codedInputStream,
                            extensionRegistryLite);
                } catch (InvalidProtocolBufferException exception) {
                    // The partial message is recovered so the finally block can still merge what
                    // was read before the error is rethrown; unwrapIOException surfaces an
                    // underlying I/O cause when there is one.
                    message = (WrapperMessage) exception.getUnfinishedMessage();
                    throw exception.unwrapIOException();
                } finally {
                    if (message != null) {
                        this.mergeFrom(message);
                    }
                }
            } catch (IOException exception) {
                // Parse errors and I/O errors both arrive here as IOException and leave unchecked
                // through sneakyThrow, since this method declares no checked exceptions.
                throw sneakyThrow(exception);
            }
        }

        @Override
        public final AbstractMessage.Builder mergeFrom(CodedInputStream codedInputStream,
                ExtensionRegistryLite extensionRegistryLite) {
            // Returns this builder for chaining; an error propagates from mergeFromStream only
            // after any partially read data has been merged.
            mergeFromStream(codedInputStream, extensionRegistryLite);
            return this;
        }

        // rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to an erased type parameter is not checked at run time, so the original
            // exception is thrown unchanged; the RuntimeException return type only lets callers
            // write throw sneakyThrow(e).
            throw (T) thrown;
        }
    }
}
