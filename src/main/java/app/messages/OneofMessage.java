/*
 * Holds a protobuf message whose single value is one of three payload messages, stored as a case
 * number plus an untyped reference. The stream constructor reads wire tags and fills the value and
 * the unknown fields, and MessageParser reaches it through parsePartialFrom. writeTo,
 * getSerializedSize, equals and hashCode all branch on the same case number. The nested Builder
 * keeps its own case and value, merges other instances or parsed streams into them, and
 * buildPartial copies both into a new message. Serialized size and hash code are cached on the
 * instance after the first computation, so the cached results hold only while the fields stay
 * unchanged.
 */
package app.messages;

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

import helper.OneofCaseHelper;

import java.io.IOException;

public final class OneofMessage extends GeneratedMessageV3 implements MessageOrBuilder {

  /**
   * Empty message with no case set; toBuilder and mergeFromMessage compare against this instance
   * by identity to skip copying or merging.
   */
  public static final OneofMessage defaultInstance = new OneofMessage();
  /**
   * Shared parser returned by getParserForType and used by Builder.mergeFromStream.
   */
  public static final MessageParser parser = new MessageParser();

  /**
   * 0 means no payload is set; 1, 2 and 3 mean value holds a FirstPayload, SecondPayload or
   * ThirdPayload, matching field numbers 1 to 3 on the wire.
   */
  public int valueCase = 0;
  /**
   * Cache for isInitialized: -1 means not yet checked, 1 true, 0 false.
   */
  public byte memoizedIsInitialized = -1;
  /**
   * Payload whose type is chosen by valueCase; it is read only while valueCase is 1 to 3.
   */
  public Object value;

  // Maps the stored case to its position: 1 to 3 for the set messages, 4 when nothing is set.
  public final int getValueCase() {
    switch (valueCase) {
      case 0: return 4;
      case 1: return 1;
      case 2: return 2;
      case 3: return 3;
      // Any other stored number yields 0.
      default: return 0;
    }
  }

  public OneofMessage(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  public OneofMessage() {
  }

  /**
   * Static accessor for the inherited unknownFields, used by Builder.mergeFromMessage to merge
   * another instance's unknown fields.
   */
  public static UnknownFieldSet unknownFieldsOf(OneofMessage instance) {
    return instance.unknownFields;
  }

  public OneofMessage(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    // A null registry is rejected before any input is read.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      // Reads tag by tag until the end of input, or until parseUnknownField returns false.
      boolean done = false;
      while (!done) {
        int tag = input.readTag();
        switch (tag) {
          // readTag returns 0 at the end of the input, which ends the message.
          case 0:
            done = true;
            break;
          // Any tag not matched by the cases below is kept in the unknown field set instead of
          // being dropped.
          default: {
            if (!parseUnknownField(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
          // Tag 10 is field 1 with the length-delimited wire type (1 << 3 | 2 = 10); 18 and 26 are
          // fields 2 and 3 built the same way.
          case 10: {
            FirstPayload.Builder subBuilder = null;
            // If field 1 appeared earlier in the stream, the new occurrence is merged field by
            // field into it rather than replacing it; a prior value of another case is simply
            // overwritten, so the last of the three fields seen decides the case.
            if (valueCase == 1) {
              subBuilder = ((FirstPayload) value).toBuilder();
            }
            value =
                input.readMessage(FirstPayload.parser, extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((FirstPayload) value);
              value = subBuilder.buildPartial();
            }
            valueCase = 1;
            break;
          }
          case 18: {
            SecondPayload.Builder subBuilder = null;
            if (valueCase == 2) {
              subBuilder = ((SecondPayload) value).toBuilder();
            }
            value =
                input.readMessage(SecondPayload.parser, extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((SecondPayload) value);
              value = subBuilder.buildPartial();
            }
            valueCase = 2;
            break;
          }
          case 26: {
            ThirdPayload.Builder subBuilder = null;
            if (valueCase == 3) {
              subBuilder = ((ThirdPayload) value).toBuilder();
            }
            value =
                input.readMessage(ThirdPayload.parser, extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((ThirdPayload) value);
              value = subBuilder.buildPartial();
            }
            valueCase = 3;
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // The partly filled message is attached so callers can recover what was read before the
      // failure.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      // Other I/O failures are wrapped so the constructor only throws
      // InvalidProtocolBufferException.
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // Runs on success and failure alike, so an unfinished message still carries the unknown
      // fields read so far.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }

  @Override
  public final FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Reflection accessors come from the outer class's table, which is initialized on first use.
    return OneofOuterClass.fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            OneofMessage.class, OneofMessage.Builder.class);
  }

  /**
   * Returns the payload only when field 1 is the set case, otherwise the FirstPayload default
   * instance; the other two getters follow the same rule.
   */
  public final FirstPayload getFirstMessage() {
    if (valueCase == 1) {
      return (FirstPayload) value;
    }
    return FirstPayload.defaultInstance;
  }
  public final SecondPayload getSecondMessage() {
    if (valueCase == 2) {
      return (SecondPayload) value;
    }
    return SecondPayload.defaultInstance;
  }
  public final ThirdPayload getThirdMessage() {
    if (valueCase == 3) {
      return (ThirdPayload) value;
    }
    return ThirdPayload.defaultInstance;
  }

  @Override
  public final OneofMessage getDefaultInstanceForType() {
    return defaultInstance;
  }

  @Override
  public final Parser<OneofMessage> getParserForType() {
    return parser;
  }

  @Override
  public final UnknownFieldSet getUnknownFields() {
    return unknownFields;
  }

  @Override
  public final boolean isInitialized() {
    // No payload or field is checked, so the first call caches 1 and returns true; the 0 branch
    // applies only if the public cache field was set to 0.
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) {
      return true;
    }
    if (isInitialized == 0) {
      return false;
    }

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public final void writeTo(CodedOutputStream output)
                      throws IOException {
    // At most one of these branches runs, since valueCase holds one number; the payload is written
    // under the same field number it is read from, followed by any unknown fields.
    if (valueCase == 1) {
      output.writeMessage(1, (FirstPayload) value);
    }
    if (valueCase == 2) {
      output.writeMessage(2, (SecondPayload) value);
    }
    if (valueCase == 3) {
      output.writeMessage(3, (ThirdPayload) value);
    }
    unknownFields.writeTo(output);
  }

  @Override
  public final int getSerializedSize() {
    // -1 marks a size not yet computed; the inherited memoizedSize is reused after the first call.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (valueCase == 1) {
      // computeMessageSize counts the tag, the length prefix and the payload bytes.
      size += CodedOutputStream
        .computeMessageSize(1, (FirstPayload) value);
    }
    if (valueCase == 2) {
      size += CodedOutputStream
        .computeMessageSize(2, (SecondPayload) value);
    }
    if (valueCase == 3) {
      size += CodedOutputStream
        .computeMessageSize(3, (ThirdPayload) value);
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public final boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    // A different message type is left to the inherited comparison.
    if (!(obj instanceof OneofMessage)) {
      return super.equals(obj);
    }
    OneofMessage other = (OneofMessage) obj;

    boolean result = true;
    // Once the mapped cases differ the result is already false, so the payload comparison below is
    // skipped by the && chain.
    result = result && OneofCaseHelper.areEqual(this.getValueCase(), other.getValueCase());

    // Only this instance's case picks which payloads are compared; with no case set, only the
    // unknown fields remain to compare.
    switch (valueCase) {
    case 1:
      result = result && getFirstMessage()
          .equals(other.getFirstMessage());
      break;
    case 2:
      result = result && getSecondMessage()
          .equals(other.getSecondMessage());
      break;
    case 3:
      result = result && getThirdMessage()
          .equals(other.getThirdMessage());
      break;
    case 0:
    default:
    }
    result = result && unknownFields.equals(other.unknownFields);
    return result;
  }

  @Override
  public final int hashCode() {
    // 0 means not yet computed, so a hash that works out to 0 is recomputed on every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Starts from the message descriptor, then mixes in the set field and its payload, and finally
    // the unknown fields.
    hash = (19 * hash) + OneofOuterClass.descriptor.hashCode();
    switch (valueCase) {
      case 1:
        hash = com.google.api.a_2.a(hash, 37, 1, 53) + getFirstMessage().hashCode();
        break;
      case 2:
        hash = com.google.api.a_2.a(hash, 37, 2, 53) + getSecondMessage().hashCode();
        break;
      case 3:
        hash = com.google.api.a_2.a(hash, 37, 3, 53) + getThirdMessage().hashCode();
        break;
      case 0:
      default:
    }
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  @Override
  public final Builder newBuilderForType() { return newDefaultBuilder(); }
  /**
   * Goes through toBuilder on the default instance, which yields a fresh empty Builder.
   */
  public static Builder newDefaultBuilder() {
    return defaultInstance.toBuilder();
  }
  @Override
  public final Builder toBuilder() {
    Builder builder;
    // The default instance has nothing to copy, so it gets a fresh builder; any other instance is
    // merged into a new builder field by field.
    if (this == defaultInstance) {
      builder = new Builder();
    } else {
      builder = new Builder();
      builder.mergeFromMessage(this);
    }
    return builder;
  }

  @Override
  public final Object newInstance(UnusedPrivateParameter unused) {
    return new OneofMessage();
  }

  @Override
  public final Builder newBuilderForType(
      BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }

  /**
   * Mutable counterpart with its own case and value; clear, the merge methods and buildPartial are
   * the paths that change or read them.
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements
      MessageOrBuilder {

    /**
     * Same meaning as the message's valueCase: 0 for none, 1 to 3 for the payload held in value.
     */
    public int valueCase = 0;
    public GeneratedMessageV3 value;

    @Override
    public final FieldAccessorTable
        internalGetFieldAccessorTable() {
      return OneofOuterClass.fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              OneofMessage.class, OneofMessage.Builder.class);
    }

    public Builder() {
      OneofMessage defaultInstance = OneofMessage.defaultInstance;
    }

    public Builder(BuilderParent parent) {
      super(parent);
      OneofMessage defaultInstance = OneofMessage.defaultInstance;
    }
    @Override
    public final Builder clear() {
      super.clear();
      // Resets the oneof along with the inherited state, so a reused builder starts with no
      // payload.
      valueCase = 0;
      value = null;
      return this;
    }

    @Override
    public final Descriptors.Descriptor
        getDescriptorForType() {
      return OneofOuterClass.descriptor;
    }

    @Override
    public final OneofMessage getDefaultInstanceForType() {
      return OneofMessage.defaultInstance;
    }

    @Override
    public final OneofMessage build() {
      // Builds without the check first, then rejects a result whose isInitialized is false; with
      // this message's isInitialized that check passes.
      OneofMessage result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public final OneofMessage buildPartial() {
      // The constructor takes inherited state such as unknown fields from the builder; value is
      // handed over by reference only when case 1 to 3 is set, and valueCase is copied after it.
      OneofMessage result = new OneofMessage(this);
      if (valueCase == 1) {
        result.value = value;
      }
      if (valueCase == 2) {
        result.value = value;
      }
      if (valueCase == 3) {
        result.value = value;
      }
      result.valueCase = valueCase;
      onBuilt();
      return result;
    }

    @Override
    public final Builder clone() {
      return (Builder) super.clone();
    }
    @Override
    public final Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return (Builder) super.setField(field, value);
    }
    @Override
    public final Builder clearField(
        Descriptors.FieldDescriptor field) {
      return (Builder) super.clearField(field);
    }
    @Override
    public final Builder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return (Builder) super.clearOneof(oneof);
    }
    @Override
    public final Builder setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      return (Builder) super.setRepeatedField(field, index, value);
    }
    @Override
    public final Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return (Builder) super.addRepeatedField(field, value);
    }
    @Override
    public final Builder setUnknownFields(
        UnknownFieldSet unknownFields) {
      return (Builder) super.setUnknownFields(unknownFields);
    }
    @Override
    public final Builder mergeFrom(Message other) {
      // Instances of this type take the field-wise merge below; any other Message goes through the
      // inherited descriptor-based merge.
      if (other instanceof OneofMessage) {
        mergeFromMessage((OneofMessage) other);
      } else {
        super.mergeFrom(other);
      }
      return this;
    }

    public final void mergeFromMessage(OneofMessage other) {
      // The default instance has no case and no unknown fields to contribute.
      if (other == OneofMessage.defaultInstance) return;
      // The switch expects 0, 1 and 2 for the first, second and third payload; any other result
      // leaves value and valueCase as they are, and only unknown fields are merged.
      switch (OneofCaseHelper.ordinal(other.getValueCase())) {
        case 0: {
          FirstPayload otherMessage = other.getFirstMessage();
          // When the builder already holds field 1 and its value is not the default instance, both
          // payloads are merged into a copy built from the default instance; otherwise the other's
          // payload replaces the value. For example, a builder holding case 2 merged with a
          // message holding case 1 ends with case 1 and the other's payload.
          if (valueCase == 1) {
            GeneratedMessageV3 current = this.value;
            FirstPayload defaultPayload = FirstPayload.defaultInstance;
            if (current != defaultPayload) {
              FirstPayload.Builder merged = defaultPayload.toBuilder();
              merged.mergeFrom((FirstPayload) current);
              merged.mergeFrom(otherMessage);
              value = merged.buildPartial();
            } else {
              value = otherMessage;
            }
          } else {
            value = otherMessage;
          }
          onChanged();
          valueCase = 1;
          break;
        }
        case 1: {
          SecondPayload otherMessage = other.getSecondMessage();
          if (valueCase == 2) {
            GeneratedMessageV3 current = this.value;
            SecondPayload defaultPayload = SecondPayload.defaultInstance;
            if (current != defaultPayload) {
              SecondPayload.Builder merged = defaultPayload.toBuilder();
              merged.mergeFrom((SecondPayload) current);
              merged.mergeFrom(otherMessage);
              value = merged.buildPartial();
            } else {
              value = otherMessage;
            }
          } else {
            value = otherMessage;
          }
          onChanged();
          valueCase = 2;
          break;
        }
        case 2: {
          ThirdPayload otherMessage = other.getThirdMessage();
          if (valueCase == 3) {
            GeneratedMessageV3 current = this.value;
            ThirdPayload defaultPayload = ThirdPayload.defaultInstance;
            if (current != defaultPayload) {
              ThirdPayload.Builder merged = defaultPayload.toBuilder();
              merged.mergeFrom((ThirdPayload) current);
              merged.mergeFrom(otherMessage);
              value = merged.buildPartial();
            } else {
              value = otherMessage;
            }
          } else {
            value = otherMessage;
          }
          onChanged();
          valueCase = 3;
          break;
        }
        default: {
          break;
        }
      }
      // Unknown fields are merged after the payload regardless of which case was taken.
      super.mergeUnknownFields(OneofMessage.unknownFieldsOf(other));
      onChanged();
    }

    @Override
    public final boolean isInitialized() {
      // Always true, matching the message's isInitialized.
      return true;
    }

    public final void mergeFromStream(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry) {
      try {
        OneofMessage parsedMessage = null;
        try {
          // Parses a whole message first and then merges it, so fields combine the same way as in
          // mergeFrom(Message).
          parsedMessage = OneofMessage.parser.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          // Keeps the partly parsed message and rethrows the IOException returned by
          // unwrapIOException.
          parsedMessage = (OneofMessage) e.getUnfinishedMessage();
          throw e.unwrapIOException();
        } finally {
          // Runs before any exception leaves this method, so whatever was parsed before a failure
          // is still merged into the builder.
          if (parsedMessage != null) {
            mergeFromMessage(parsedMessage);
          }
        }
      } catch (IOException e) {
        // The IOException escapes undeclared, because the mergeFrom override that calls this
        // method has no throws clause.
        throw rethrowUnchecked(e);
      }
    }

    @Override
    public final Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry) {
      mergeFromStream(input, extensionRegistry);
      return this;
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return (Builder) super.mergeUnknownFields(unknownFields);
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      // The cast to the type variable is erased, so the original Throwable is thrown unchanged and
      // the return type is never reached.
      throw (T) thrown;
    }
  }

}
