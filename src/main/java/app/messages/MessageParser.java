/*
 * Parses OneofMessage instances for the protobuf parser machinery by handing the input stream and
 * extension registry straight to the message's stream constructor.
 */
package app.messages;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

public final class MessageParser extends AbstractParser<OneofMessage> {

  @Override
  public final OneofMessage parsePartialFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return new OneofMessage(input, extensionRegistry);
  }
}
