/*
 * Parses protobuf input into a WrapperMessage by passing the stream and extension registry
 * directly to that class's parsing constructor.
 */
package app.wrapper;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

public final class Parser2 extends AbstractParser {
    @Override
    public final Object parsePartialFrom(CodedInputStream stream, ExtensionRegistryLite lite) throws InvalidProtocolBufferException {
        return new WrapperMessage(stream, lite);
    }
}
