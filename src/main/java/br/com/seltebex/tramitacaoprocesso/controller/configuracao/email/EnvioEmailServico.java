/*
 * Sends HTML emails over SMTP with Jakarta Mail and fills email templates with tag values. Each
 * public enviarEmail overload except the list-with-attachments one reads the configuration's
 * getIsMailGrid flag. Directly or through another overload, it routes either to
 * enviarEmailMailGrid or to the list-with-attachments overload. enviarEmailMailGrid uses fixed
 * host, port and credentials from MailGridEnum. The list-with-attachments overload uses the
 * server, port, security protocol and credentials held in the instance's ConfiguracaoEmailModel,
 * and for the smtp.gmail.com host it authenticates with an OAuth access token. formatarTexto works
 * independently of sending and replaces template tags with HTML-escaped values.
 */
package br.com.seltebex.tramitacaoprocesso.controller.configuracao.email;

import br.com.seltebex.tramitacaoprocesso.model.configuracao.email.ConfiguracaoEmailModel;
import br.com.seltebex.tramitacaoprocesso.model.configuracao.email.MailGridEnum;
import br.com.seltebex.tramitacaoprocesso.model.configuracao.email.ProtocoloSeguranca;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;
import br.com.seltebex.utils.CriptografiaAES;
import br.com.seltebex.utils.model.Anexo;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.mail.smtp.SMTPTransport;

import jakarta.activation.DataHandler;
import jakarta.mail.Address;
import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.regex.Matcher;

public class EnvioEmailServico {

    private ConfiguracaoEmailModel configuracaoEnvioEmail;
    /**
     * Read once per instance from MailGridEnum. Only the authenticator in enviarEmailMailGrid uses
     * these two fields.
     */
    final String usuario = MailGridEnum.USUARIO_SMTP.getValor(); // Seu email MailGrid
    final String senha = MailGridEnum.SENHA_SMTP.getValor(); // Sua senha MailGrid

    public EnvioEmailServico(ConfiguracaoEmailModel configuracaoEnvioEmail) {
        this.configuracaoEnvioEmail = configuracaoEnvioEmail;
    }

    // Envia email para um único destinatário
    public void enviarEmail(String destinatario, String assunto, String corpoMensagem, String replyTo) throws TramitacaoProcessoBusinessException {
        // The list overload with anexos does not consult getIsMailGrid.
        if (configuracaoEnvioEmail.getIsMailGrid()) {
            enviarEmailMailGrid(Arrays.asList(destinatario), assunto, corpoMensagem, null, replyTo);
        } else {
            // Goes through the single-recipient overload with a null attachment list. That
            // overload checks the flag again and then wraps the address in a one-element list.
            enviarEmail(destinatario, assunto, corpoMensagem, null, replyTo);
        }
    }

    // Envia email para uma lista de destinatários
    public void enviarEmail(List<String> destinatarios, String assunto, String corpoMensagem, String replyTo) throws TramitacaoProcessoBusinessException {
        if (configuracaoEnvioEmail.getIsMailGrid()) {
            enviarEmailMailGrid(destinatarios, assunto, corpoMensagem, null, replyTo);
        } else {
            // Calls the list overload with a null attachment list, so the message carries only the
            // body part.
            enviarEmail(destinatarios, assunto, corpoMensagem, null, replyTo);
        }
    }

    // Envia email para um único destinatário com anexos
    public void enviarEmail(String destinatario, String assunto, String corpoMensagem, List<Anexo> anexos, String replyTo) throws TramitacaoProcessoBusinessException {
        if (configuracaoEnvioEmail.getIsMailGrid()) {
            enviarEmailMailGrid(Arrays.asList(destinatario), assunto, corpoMensagem, anexos, replyTo);
        } else {
            // Wraps the single address in a fixed-size one-element list for the list overload.
            enviarEmail(Arrays.asList(destinatario), assunto, corpoMensagem, anexos, replyTo);
        }
    }

    // Envia email para uma lista de destinatários com anexos
    public void enviarEmail(List<String> destinatarios, String assunto, String corpoMensagem, List<Anexo> anexos, String replyTo) throws TramitacaoProcessoBusinessException {

        // The token is requested on every call, before any setting is read, but it is used only in
        // the smtp.gmail.com branch below. On any failure getAccessTokenDoOAuth returns an empty
        // string instead of throwing.
        String accessToken = this.getAccessTokenDoOAuth();

        // JavaMail API
        Properties properties = new Properties();
        properties.put("mail.smtp.host", configuracaoEnvioEmail.getServidorSmtp()); // Servidor SMTP
        properties.put("mail.smtp.port", configuracaoEnvioEmail.getPortaSmtp()); // Porta SMTP
        properties.put("mail.smtp.auth", "true");


        // SSL installs an SSL socket factory on the SMTP port, so the connection is encrypted from
        // the start. TLS instead enables STARTTLS to upgrade a plain connection. Any other value,
        // including null, adds neither setting.
        if (ProtocoloSeguranca.SSL.equals(configuracaoEnvioEmail.getProtocoloSeguranca())) {
            properties.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
            properties.put("mail.smtp.socketFactory.port", configuracaoEnvioEmail.getPortaSmtp());
        } else if (ProtocoloSeguranca.TLS.equals(configuracaoEnvioEmail.getProtocoloSeguranca())) {
            properties.put("mail.smtp.starttls.enable", "true");
        }

        // The host is compared as an exact, case-sensitive string. A null getServidorSmtp throws
        // NullPointerException here.
        if (configuracaoEnvioEmail.getServidorSmtp().equals("smtp.gmail.com")) {
            // With XOAUTH2, the password given to connect is sent as an OAuth access token, which
            // is what the Gmail branch below relies on.
            properties.put("mail.smtp.auth.mechanisms", "XOAUTH2");
        }

        // Autenticação
        Session mailSession = Session.getInstance(properties, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(configuracaoEnvioEmail.getUsuarioSmtp(), configuracaoEnvioEmail.getSenhaSmtp());
            }
        });

        try {
            // Montar mensagem
            MimeMessage message = new MimeMessage(mailSession);
            // The sender address is the SMTP username, so that username must parse as an email
            // address.
            message.setFrom(new InternetAddress(configuracaoEnvioEmail.getUsuarioSmtp()));

            // Adicionar destinatários
            for (String destinatario : destinatarios) {
                // Every address is added as TO. A malformed one raises AddressException, a
                // MessagingException, and so ends up as the business exception below.
                message.addRecipient(Message.RecipientType.TO, new InternetAddress(destinatario));
            }

            // A null or blank replyTo is skipped, as in the MailGrid path.
            if (replyTo != null && !replyTo.trim().isEmpty()) {
                Address[] replyToArray = new InternetAddress[1];
                replyToArray[0] = new InternetAddress(replyTo);
                message.setReplyTo(replyToArray);
            }

            message.setSubject(assunto);

            // Criar parte do corpo
            Multipart multipart = new MimeMultipart();
            MimeBodyPart bodyPart = new MimeBodyPart();
            // The body is sent as HTML, which matches the escaped values that formatarTexto
            // inserts.
            bodyPart.setContent(corpoMensagem, "text/html; charset=iso-8859-1");
            multipart.addBodyPart(bodyPart);

            // Adicionar anexos se houver
            if (anexos != null) {
                // Each attachment becomes its own part, with bytes, MIME type and file name taken
                // from the Anexo. An empty list adds no parts.
                for (Anexo anexo : anexos) {
                    MimeBodyPart anexoPart = new MimeBodyPart();
                    ByteArrayDataSource dataSource = new ByteArrayDataSource(anexo.getConteudo(), anexo.getContentType());
                    anexoPart.setDataHandler(new DataHandler(dataSource));
                    anexoPart.setFileName(anexo.getNome());
                    multipart.addBodyPart(anexoPart);
                }
            }

            message.setContent(multipart);

            // Enviar mensagem
            if (configuracaoEnvioEmail.getServidorSmtp().equals("smtp.gmail.com")) {
                // In the Gmail path the transport is opened explicitly so the access token can be
                // passed as the password. It is closed in finally even when sending fails. Other
                // hosts use Transport.send, which connects through the session authenticator.
                SMTPTransport transport = (SMTPTransport) mailSession.getTransport("smtp");
                transport.connect("smtp.gmail.com", configuracaoEnvioEmail.getUsuarioSmtp(), accessToken);
                try {
                    transport.sendMessage(message, message.getAllRecipients());
                } finally {
                    transport.close();
                }
            } else {
                Transport.send(message);
            }

        } catch (MessagingException mex) {
            // Every address, building or sending failure reaches callers as one business exception
            // type, with the cause kept inside it.
            mex.printStackTrace();
            throw new TramitacaoProcessoBusinessException("Erro ao enviar email.", mex);
        }
    }

    /**
     * Exchanges the stored refresh token for an access token at Google's OAuth 2.0 token endpoint.
     * Client id, client secret and refresh token are stored encrypted and are decrypted with
     * CriptografiaAES before being URL-encoded into the form body.
     */
    private String getAccessTokenDoOAuth() {
        try {
            CriptografiaAES criptografiaAES = new CriptografiaAES();

            URL url = new URL("https://oauth2.googleapis.com/token");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // Construir corpo da requisição manualmente
            String body = "client_id=" + URLEncoder.encode(criptografiaAES.descriptografar(this.configuracaoEnvioEmail.getClientId()), "UTF-8") +
                    "&client_secret=" + URLEncoder.encode(criptografiaAES.descriptografar(this.configuracaoEnvioEmail.getClientSecret()), "UTF-8") +
                    "&refresh_token=" + URLEncoder.encode(criptografiaAES.descriptografar(this.configuracaoEnvioEmail.getRefreshToken()), "UTF-8") +
                    "&grant_type=refresh_token";

            // Enviar corpo da requisição
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }

            // A non-2xx response makes getInputStream throw an IOException, which lands in the
            // catch below.
            try (InputStream is = conn.getInputStream();
                 InputStreamReader isr = new InputStreamReader(is, StandardCharsets.UTF_8)) {

                // Ler resposta JSON
                Gson gson = new Gson();
                JsonObject json = gson.fromJson(isr, JsonObject.class);

                // If the JSON has no access_token member, get returns null and getAsString throws,
                // which is also caught below.
                return json.get("access_token").getAsString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Network, decryption and parsing failures are printed and swallowed, so callers receive
        // this empty string in place of a token.
        return "";
    }


    /**
     * Replaces each template tag with its parameter value. replaceAll treats each getTag as a
     * regex pattern, and each value is quoted so '$' and '\' in it stay literal. Replacements run
     * in the listed order, so text inserted for one tag is still searched by every later tag.
     * Example: the name Ana & Cia $1 is escaped to Ana &amp; Cia $1 and inserted with the $1 kept
     * as plain text. A null texto throws NullPointerException.
     */
    public String formatarTexto(ParametrosEmail params, String texto) {
        return texto
                .replaceAll(TagsEmail.NMSOLICITANTE.getTag(), safeString(params.getNomeSolicitante()))
                .replaceAll(TagsEmail.NRPROCESSO.getTag(), safeString(params.getNumeroProcesso()))
                .replaceAll(TagsEmail.EXERCICIO.getTag(), safeString(params.getExercicio()))
                .replaceAll(TagsEmail.ASSUNTO.getTag(), safeString(params.getAssunto()))
                .replaceAll(TagsEmail.DSPROCESSO.getTag(), safeString(params.getDescricaoProcesso()))
                .replaceAll(TagsEmail.DATAABERTURA.getTag(), safeString(params.getDataAbertura()))
                .replaceAll(TagsEmail.NRDOCUMENTO.getTag(), safeString(params.getNumeroDocumento()))
                .replaceAll(TagsEmail.MOTIVO.getTag(), safeString(params.getMotivo()))
                .replaceAll(TagsEmail.DATAFINALIZACAO.getTag(), safeString(params.getDataFinalizacao()))
                .replaceAll(TagsEmail.DATAPREVISAO.getTag(), safeString(params.getDataPrevisao()))
                .replaceAll(TagsEmail.DTOCORRENCIA.getTag(), safeString(params.getDataOcorrencia()))
                .replaceAll(TagsEmail.NMETAPA.getTag(), safeString(params.getNomeEtapa()))
                .replaceAll(TagsEmail.TIPOPROCESSO.getTag(), safeString(params.getTipoProcesso()))
                .replaceAll(TagsEmail.DESCRICAOTRAMITACAO.getTag(), safeString(params.getDescricaoTramitacao()))
                .replaceAll(TagsEmail.URL.getTag(), safeString(params.getUrl()))
                // The list of protocols is HTML the caller builds (numbers and <br>), so it is not escaped.
                .replaceAll(TagsEmail.PROTOCOLOS.getTag(), Matcher.quoteReplacement(Optional.ofNullable(params.getProtocolos()).orElse("")))
                .replaceAll(TagsEmail.PRAZO_RESPOSTA_REQUERENTE.getTag(), safeString(params.getPrazoDiasRespostaRequerente()));
    }

    // Valor como texto HTML, literal para uso como substituição em replaceAll ('$' e '\' escapados)
    private String safeString(String input) {
        // A null value becomes an empty string, so a missing parameter simply removes its tag from
        // the text.
        return Matcher.quoteReplacement(escaparHtml(Optional.ofNullable(input).orElse("")));
    }

    /**
     * One pass per character, so text that already holds "&amp;" becomes "&amp;amp;". Example: a<b
     * & 'c' becomes a&lt;b &amp; &#39;c&#39;.
     */
    private String escaparHtml(String texto) {
        StringBuilder sb = new StringBuilder(texto.length());
        // Every character other than the five listed is copied unchanged, including non-ASCII
        // ones.
        for (char c : texto.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }


    /**
     * Builds the message the same way as the configured path, but host, port, sender and
     * credentials come from MailGridEnum and the configuration object is not read. STARTTLS is
     * requested with implicit SSL switched off. Transport.send authenticates through the
     * authenticator using usuario and senha. Unlike the configured path, it also sets the sent
     * date explicitly.
     */
    public void enviarEmailMailGrid(List<String> destinatarios, String assunto, String corpoMensagem, List<Anexo> anexos, String replyTo) throws TramitacaoProcessoBusinessException {

        // Configurações do servidor SMTP do MailGrid
        Properties properties = new Properties();
        properties.put("mail.smtp.host", MailGridEnum.HOST_SMTP.getValor());
        properties.put("mail.smtp.port", MailGridEnum.PORTA_SMTP.getValor());
        properties.put("mail.smtp.auth", "true");
        properties.put("mail.smtp.ssl.enable", "false");
        properties.put("mail.smtp.starttls.enable", "true");

        // Configurar autenticação
        Session mailSession = Session.getInstance(properties, new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(usuario, senha);
            }
        });

        try {
            // Montar mensagem
            MimeMessage message = new MimeMessage(mailSession);
            // The sender is the MailGridEnum username, so replies go to that account unless a
            // reply-to address is set below.
            message.setFrom(new InternetAddress(MailGridEnum.USUARIO_SMTP.getValor())); // Remetente

            for (String destinatario : destinatarios) {
                message.addRecipient(Message.RecipientType.TO, new InternetAddress(destinatario)); // Destinatário
            }

            if (replyTo != null && !replyTo.trim().isEmpty()) {
                message.setReplyTo(new Address[] {new InternetAddress(replyTo)}); // Configurar "Responder-Para"
            }

            message.setSubject(assunto); // Assunto do email
            message.setSentDate(new Date()); // Data de envio

            // Criar corpo da mensagem
            Multipart multipart = new MimeMultipart();
            MimeBodyPart bodyPart = new MimeBodyPart();
            bodyPart.setContent(corpoMensagem, "text/html; charset=iso-8859-1");
            multipart.addBodyPart(bodyPart);

            // Adicionar anexos
            if (anexos != null) {
                for (Anexo anexo : anexos) {
                    MimeBodyPart anexoPart = new MimeBodyPart();
                    ByteArrayDataSource dataSource = new ByteArrayDataSource(anexo.getConteudo(), anexo.getContentType());
                    anexoPart.setDataHandler(new DataHandler(dataSource));
                    anexoPart.setFileName(anexo.getNome());
                    multipart.addBodyPart(anexoPart);
                }
            }

            message.setContent(multipart);

            // Enviar mensagem
            Transport.send(message);

        } catch (MessagingException e) {
            // Wraps address, building and sending failures in the same business exception that the
            // configured path throws.
            e.printStackTrace();
            throw new TramitacaoProcessoBusinessException("Erro ao enviar email.", e);
        }
    }
}
