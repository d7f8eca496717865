/*
 * Drives MailComposer down its two delivery paths: direct SMTP to an in-process GreenMail server,
 * and an HTTP POST to a local gateway reached through a local proxy. It also covers the checks
 * made before sending. LocalServers records the last request the gateway received and the headers
 * of each request that went through the proxy.
 */
package com.solmevo.r01f.mail;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.solmevo.r01f.net.LocalServers;
import com.sun.net.httpserver.HttpServer;

class MailComposerTest {
	@TempDir File tmp;

	@Test
	void sendsMailWithAttachmentsOverSmtp() throws Exception {
		// MailComposer solo indica mail.smtp.host: el servidor escucha en el puerto 25
		GreenMail smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
		smtp.start();
		try {
			File attach = new File(tmp, "adjunto.txt");
			Files.writeString(attach.toPath(), "contenido");
			java.io.PrintStream out = System.out;
			java.io.ByteArrayOutputStream debug = new java.io.ByteArrayOutputStream();
			// System.out is swapped to capture the SMTP debug output that the true flag turns on,
			// and restored in finally.
			System.setOut(new java.io.PrintStream(debug));
			try {
			// Two To addresses separated by a semicolon, plus one Cc and one Bcc.
			new MailComposer("127.0.0.1", true).sendMessage("de@r01f.org", "a@r01f.org;b@r01f.org", "c@r01f.org", "o@r01f.org",
					"Asunto", MailComposer.CONTENT_TYPE_HTML, "<b>hola</b>", new String[] {attach.getPath()});
			} finally {
				System.setOut(out);
			}
			assertTrue(debug.toString().contains("DEBUG SMTP"));
			assertTrue(smtp.waitForIncomingEmail(5000, 4));
			MimeMessage[] received = smtp.getReceivedMessages();
			// The test server keeps one copy per recipient: two To, one Cc and one Bcc make four.
			assertEquals(4, received.length);
			assertEquals("Asunto", received[0].getSubject());
			assertEquals(2, received[0].getRecipients(javax.mail.Message.RecipientType.TO).length);
			MimeMultipart mp = (MimeMultipart)received[0].getContent();
			// The body is the first part and the attachment follows it.
			assertEquals("<b>hola</b>", mp.getBodyPart(0).getContent());
			assertEquals("adjunto.txt", mp.getBodyPart(1).getFileName());
			// The attachment file is deleted after sending.
			assertFalse(attach.exists());
		} finally {
			smtp.stop();
		}
	}

	@Test
	void postsTheMailToTheGatewayThroughTheProxy() throws Exception {
		HttpServer gateway = LocalServers.http();
		LocalServers.Proxy proxy = new LocalServers.Proxy();
		try {
			File attach = new File(tmp, "a.txt");
			Files.writeString(attach.toPath(), "adjunto");
			MailComposer composer = new MailComposer("http://127.0.0.1:" + gateway.getAddress().getPort() + "/mail",
					"127.0.0.1", String.valueOf(proxy.port()), "u", "p", false);
			composer.sendMessage("de@r01f.org", "a@r01f.org", "Asunto", MailComposer.CONTENT_TYPE_TEXT, "texto", new String[] {attach.getPath()});
			String req = LocalServers.lastRequest;
			// The gateway is called by POST on its /mail path, and the proxy's first request
			// carries a Basic Proxy-Authorization header.
			assertTrue(req.startsWith("POST /mail\n"), req);
			assertTrue(proxy.heads.get(0).contains("Proxy-Authorization: Basic dTpw"));
			assertTrue(req.contains("name=\"subject\"\r\n\r\nAsunto\r\n") && req.contains("name=\"numFiles\"\r\n\r\n1\r\n"), req);
			// a.txt is sent as the file part file0.xml, carrying its content.
			assertTrue(req.contains("filename=\"file0.xml\"\r\n\r\nadjunto\r\n"), req);

			composer.sendMessage("de@r01f.org", "a@r01f.org", "Sin", MailComposer.CONTENT_TYPE_TEXT, "texto", null);
			// Without attachments the fields travel as name=value pairs rather than multipart
			// parts, with numFiles=0.
			assertTrue(LocalServers.lastRequest.contains("subject=Sin") && LocalServers.lastRequest.contains("numFiles=0"));

			// un adjunto que no existe o una pasarela que no contesta son errores
			MessagingException ex = assertThrows(MessagingException.class, () -> composer.sendMessage("de@r01f.org", "a@r01f.org", "Asunto",
					MailComposer.CONTENT_TYPE_TEXT, "texto", new String[] {new File(tmp, "no.txt").getPath()}));
			// The error message names the missing attachment.
			assertTrue(ex.getMessage().contains("no.txt"), ex.getMessage());
			gateway.stop(0);
			// With the gateway stopped, the failed connection surfaces as a MessagingException.
			assertThrows(MessagingException.class, () -> composer.sendMessage("de@r01f.org", "a@r01f.org", "Sin", MailComposer.CONTENT_TYPE_TEXT, "texto", null));
		} finally {
			proxy.server.close();
			// Stopping the gateway here as well covers the case where the test failed before the
			// stop above.
			gateway.stop(0);
		}
	}

	@Test
	void refusesMissingHostOrRecipient() {
		MessagingException ex = assertThrows(MessagingException.class, () -> new MailComposer().sendMessage("a@b.c", "d@e.f", "s", MailComposer.CONTENT_TYPE_TEXT, "t", null));
		// The no-argument composer has no SMTP host, so sending is refused with a message naming
		// the SMTP server.
		assertTrue(ex.getMessage().contains("servidor SMTP"));
		ex = assertThrows(MessagingException.class, () -> new MailComposer("127.0.0.1", false).sendMessage("a@b.c", "", "s", MailComposer.CONTENT_TYPE_TEXT, "t", null));
		// An empty To list is refused the same way, with a message naming the recipient.
		assertTrue(ex.getMessage().contains("destinatario"));
	}
}
