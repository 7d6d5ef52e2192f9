/*
 * Writes a NetworkMessage with DataOutputStream in a fixed field order and reads it back in the
 * same order, so encode and decode must always change together. decode never throws. It returns
 * null for null input, a wrong leading marker, data that ends too early and data with bytes left
 * over. Callers can therefore drop bad packets by checking for null.
 */
package uno.cards.game.Utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Turns a NetworkMessage into bytes and back. The bytes start with a marker, then the numbers,
 * then each id as a flag and its text.
 */
public class MessageCodec {
    private static final int MARKER = 0x554E4D31;

    public static byte[] encode(NetworkMessage message) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(MARKER);
            out.writeInt(message.messageId);
            out.writeInt(message.cardColor);
            out.writeInt(message.cardNumber);
            out.writeInt(message.sequence);
            writeId(out, message.participantId);
            writeId(out, message.otherParticipantId);
        } catch (IOException e) {
            // A ByteArrayOutputStream writes only to memory, so no IOException is expected here;
            // wrapping it keeps encode free of checked exceptions.
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * @return the message, or null when the bytes are not one
     */
    public static NetworkMessage decode(byte[] data) {
        if (data == null) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            if (in.readInt() != MARKER) {
                return null;
            }
            NetworkMessage message = new NetworkMessage(in.readInt());
            message.cardColor = in.readInt();
            message.cardNumber = in.readInt();
            message.sequence = in.readInt();
            message.participantId = readId(in);
            message.otherParticipantId = readId(in);
            // Bytes left over mean the data was not exactly one message, so it is refused. Two
            // messages joined together, for example, fail here.
            return in.available() == 0 ? message : null;
        } catch (IOException e) {
            // This also catches EOFException, which is thrown when the data ends before every
            // field is read.
            return null;
        }
    }

    private static void writeId(DataOutputStream out, String id) throws IOException {
        // The flag lets a null id survive the round trip, since writeUTF cannot write null.
        out.writeBoolean(id != null);
        if (id != null) {
            out.writeUTF(id);
        }
    }

    private static String readId(DataInputStream in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }
}
