/*
 * Turns a coded input stream into a ReportList through its parsing constructor. On failure, that
 * constructor attaches the partly read message to the thrown exception.
 */
package app.messages;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

public final class ReportParser extends AbstractParser {
	@Override
	public final Object parsePartialFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
		return new ReportList(codedInputStream, extensionRegistryLite);
	}
}
