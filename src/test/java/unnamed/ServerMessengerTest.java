/*
 * Feeds reply text straight to ServerMessenger.parseResponse and checks the table it builds: a
 * type line, a methodKey line, then typed key=value fields, lists and sub-tables. Error replies
 * come back either as tables with a code or as exceptions, depending on the second argument.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class ServerMessengerTest {
	private static Hashtable parse(String reply) throws Exception {
		// With false, error and bad replies are returned as tables with a code; "vus" is the
		// expected method key.
		return ServerMessenger.parseResponse(reply, false, "vus");
	}

	private static void assertMalformed(String reply) {
		try {
			parse(reply);
			fail("accepted " + reply);
		} catch (Exception e) {
			// Malformed replies throw even with false, with a message beginning with code 2002.
			assertTrue(e.getMessage(), e.getMessage().startsWith("2002;"));
		}
	}

	@Test
	public void typedFieldsContinuationLinesAndTheMessageType() throws Exception {
		// The letter after ":" picks the type: I, J, S, B map to Integer, Long, Short, Byte, Z is
		// TRUE only for "true" ("yes" gives FALSE), and an unknown letter drops the key. A line
		// starting with a space continues the previous value after a newline, losing one leading
		// space: "  third" becomes " third".
		Hashtable t = parse("message\nmethodKey=vus\nrank:I=3\nid:J=12345678901\nsmall:S=7\ntiny:B=-2\non:Z=true\noff:Z=yes\nodd:Q=1\n"
				+ "text=first\n second\n  third\nmsgType=forged\n\n");
		assertEquals(Integer.valueOf(3), t.get("rank"));
		assertEquals(Long.valueOf(12345678901L), t.get("id"));
		assertEquals(Short.valueOf((short) 7), t.get("small"));
		assertEquals(Byte.valueOf((byte) -2), t.get("tiny"));
		assertEquals(Boolean.TRUE, t.get("on"));
		assertEquals(Boolean.FALSE, t.get("off"));
		assertNull(t.get("odd"));
		assertEquals("first\nsecond\n third", t.get("text"));
		// msgType comes from the first line and overrides a msgType field in the body.
		assertEquals("message", t.get("msgType"));
	}

	@Test
	public void listsAndSubTables() throws Exception {
		// "name(" opens a list of tables split by "," lines and closed by ")"; "name{" opens one
		// sub-table closed by "}"; parsing goes on after each closer.
		Hashtable t = parse("message\nmethodKey=vt10\nleaders(\nrank:I=1\nname=Ann\n,\nrank:I=2\nname=Bob\n)\nempty(\n)\n"
				+ "highScore{\nscore:I=70\n}\nafter=x\n");
		Vector leaders = (Vector) t.get("leaders");
		assertEquals(2, leaders.size());
		assertEquals("Bob", ((Hashtable) leaders.elementAt(1)).get("name"));
		assertEquals(0, ((Vector) t.get("empty")).size());
		assertEquals(Integer.valueOf(70), ((Hashtable) t.get("highScore")).get("score"));
		assertEquals("x", t.get("after"));
	}

	@Test
	public void errorsAndMalformedReplies() throws Exception {
		Hashtable error = parse("error\nmethodKey=sta\ncode=5012\ndescription=Unknown\n");
		assertEquals("error", error.get("msgType"));
		assertEquals("5012", error.get("code"));
		try {
			// With true, an error reply throws "code;description".
			ServerMessenger.parseResponse("error\nmethodKey=sta\ncode=5012\ndescription=Unknown\n", true, "sta");
			fail();
		} catch (Exception e) {
			assertEquals("5012;Unknown", e.getMessage());
		}
		assertEquals("2002", parse("error\nmethodKey=sta\ncode=5012\n").get("code"));
		assertEquals("2003", parse("hello\nmethodKey=sta\n").get("code"));
		assertEquals("2002", parse("message").get("code"));
		assertEquals("2001", parse(null).get("code"));

		// No final newline, no methodKey, a line without "=" and a closer of the wrong kind each
		// throw.
		assertMalformed("message\nmethodKey=sta");
		assertMalformed("message\nname=Ann\n");
		assertMalformed("message\nmethodKey=sta\nno equals sign\n");
		assertMalformed("message\nmethodKey=vt10\nleaders(\nrank:I=1\n}\n");
		assertMalformed("message\nmethodKey=vus\nhighScore{\nscore:I=1\n)\n");
	}
}
