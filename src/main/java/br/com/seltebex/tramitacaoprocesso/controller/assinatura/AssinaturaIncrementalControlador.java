/*
 * Stamps and signs PDF attachments as incremental updates, and builds the CMS pieces for signing
 * in two phases. Each signing path decodes the Base64 attachment and loads it with PDFBox. It
 * picks a free spot with escolherPosicao, adds a signature field whose widget carries a drawn
 * stamp, and reserves the Contents placeholder through prepararExternalSigning. The advanced path
 * signs at once with the keystore key and writes the file; prepararAssinatura only returns the
 * SHA-256 of the bytes to sign. The qualified path saves a partial PDF and the DER signed
 * attributes, which montarCms then wraps together with a signature value produced elsewhere; a
 * separate method overlays page numbers.
 */
package br.com.seltebex.tramitacaoprocesso.controller.assinatura;

import br.com.seltebex.tramitacaoprocesso.controller.documento.NivelPAdES;
import br.com.seltebex.tramitacaoprocesso.dto.assinatura.PrepararAssinaturaResponseDTO;
import br.com.seltebex.tramitacaoprocesso.model.assinatura.AssinaturaPendenteModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.AnexoWrapper;
import br.com.seltebex.tramitacaoprocesso.view.infra.AssinaturaAvancadaKeystoreConfig;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoUnprocessableException;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.function.Function;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts.FontName;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.ExternalSigningSupport;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.text.PDFTextStripperByArea;
import org.apache.pdfbox.util.Matrix;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAlgorithmProtection;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultCMSSignatureEncryptionAlgorithmFinder;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Spring singleton with no instance fields, so concurrent calls share only static constants and
 * the keystore read through AssinaturaAvancadaKeystoreConfig.
 */
@Service
public class AssinaturaIncrementalControlador {

    private static final Logger log = LoggerFactory.getLogger(AssinaturaIncrementalControlador.class);

    /**
     * Font size in points of the page-number label drawn by adicionarPaginacaoOverlay.
     */
    private static final float TAMANHO_FONTE_PAGINA = 8f;
    /**
     * The constants from here to ALTURA-related offsets are PDF points in the stamp's own
     * landscape box of LARGURA_CARIMBO by ALTURA_CARIMBO (150 by 50), origin at its lower-left
     * corner.
     */
    private static final float TAMANHO_FONTE_CARIMBO = 6f;
    private static final float MARGIN = 10f;
    private static final float LADO_QRCODE = 36f;
    private static final float LARGURA_CARIMBO = 150f;
    private static final float ALTURA_CARIMBO = 50f;
    private static final float MARGEM_CARIMBO = 20f;
    private static final float LADO_BRASAO = 28f;
    private static final float MARGEM_BRASAO = 4f;
    /**
     * Baselines of the four header lines step down by this amount from altura -
     * TOPO_PRIMEIRA_LINHA: 43, 35.5, 28 and 20.5 for a 50-point box.
     */
    private static final float ENTRELINHA_CARIMBO = 7.5f;
    private static final float TOPO_PRIMEIRA_LINHA = 7f;
    /**
     * Header text starts at x = 36, just right of the coat of arms, which spans 4 to 32.
     */
    private static final float X_TEXTO_CARIMBO = 36f;
    private static final float X_LINHA_RODAPE_CARIMBO = 4f;
    private static final float Y_LINHA_VALIDAR = 9.5f;
    private static final float Y_LINHA_CODIGO = 2.5f;
    private static final float RECUO_LATERAL = 6f;
    /**
     * Vertical distance between successive candidate positions produced by posicoesVerticais.
     */
    private static final float PASSO_VERTICAL = 25f;
    /**
     * At most this many pages, counted back from the last one, are searched for a free stamp
     * position.
     */
    private static final int LIMITE_PAGINAS_NA_BUSCA = 10;
    /**
     * Padding added around a candidate before looking for text: FOLGA_TEXTO on the left, right and
     * top, FOLGA_TEXTO_ABAIXO below.
     */
    private static final float FOLGA_TEXTO = 4f;
    private static final float FOLGA_TEXTO_ABAIXO = 10f;

    public static final String RAZAO = "Assinatura avançada pelo sistema eProcessos.";

    public static final String RAZAO_QUALIFICADA =
            "Assinatura qualificada com certificado ICP-Brasil pelo sistema eProcessos.";

    public static final String RAZAO_IDENTIFICACAO_CERTIFICADO =
            "Assinatura com identificação por certificado digital pelo sistema eProcessos.";

    /**
     * Immutable set (Set.of) holding the three fixed reason texts this class can write into a
     * signature.
     */
    public static final Set<String> RAZOES_PROPRIAS = Set.of(RAZAO, RAZAO_QUALIFICADA,
            RAZAO_IDENTIFICACAO_CERTIFICADO);

    public static final String VALIDAR = "Validar pelo link: ";

    public static final String VALIDAR_NO_SISTEMA = "Validar no eProcessos (Consulta Anexo Assinado)";

    public static final String ASSINADO_DIGITALMENTE = "Assinado digitalmente";

    public static final String BRASAO = "brasao";

    /**
     * Data-URI prefix that decodificarAnexo strips before Base64 decoding.
     */
    private static final String PREFIXO_MIME = "data:application/pdf;base64,";

    private static final String NOME_CARIMBO_PADRAO = "Assinatura qualificada";

    /**
     * Attribute type of the ESS signing-certificate-v2 attribute built by
     * montarEssSigningCertificateV2.
     */
    private static final ASN1ObjectIdentifier OID_SIGNING_CERTIFICATE_V2 =
            new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2.47");

    public static final String ALGORITMO_ASSINATURA = "SHA256withRSA";

    public static final String ALGORITMO_ASSINATURA_EC = "SHA256withECDSA";

    /**
     * Bytes added on top of the summed certificate sizes when dimensionarContents sizes the
     * Contents placeholder.
     */
    private static final int MARGEM_CONTENTS = 4096;

    /**
     * Chooses the JCA signature name from the certificate's public-key algorithm: a null
     * certificate or any key other than "EC"/"ECDSA" (compared ignoring case) gets SHA256withRSA.
     */
    public static String algoritmoDeAssinaturaPara(X509Certificate certificado) {
        if (certificado == null) {
            return ALGORITMO_ASSINATURA;
        }
        String tipo = certificado.getPublicKey().getAlgorithm();
        return ("EC".equalsIgnoreCase(tipo) || "ECDSA".equalsIgnoreCase(tipo))
                ? ALGORITMO_ASSINATURA_EC
                : ALGORITMO_ASSINATURA;
    }

    /**
     * Accepts plain Base64 or a data URI; null throws a business exception, and input that is not
     * valid Base64 makes Base64.Decoder throw IllegalArgumentException.
     */
    public static byte[] decodificarAnexo(String anexoBase64) {
        if (anexoBase64 == null) {
            throw new TramitacaoProcessoBusinessException("Anexo nao informado para assinatura.");
        }
        String limpo = anexoBase64.startsWith(PREFIXO_MIME)
                ? anexoBase64.substring(PREFIXO_MIME.length())
                : anexoBase64;
        // Handles other data-URI headers too: for "data:image/png;base64,AAAA" the text before the
        // comma contains "base64", so only "AAAA" is decoded; a comma whose header lacks "base64"
        // is left in place.
        int virgula = limpo.indexOf(',');
        if (virgula >= 0 && limpo.substring(0, virgula).contains("base64")) {
            limpo = limpo.substring(virgula + 1);
        }
        return Base64.getDecoder().decode(limpo);
    }

    /**
     * StringUtils.abbreviate caps the stamp name at 20 characters including the ellipsis, so a
     * 25-character name becomes its first 17 characters plus "...".
     */
    private static String obterNomeParaCarimbo(PdfPartesItensDTO itens) {
        return StringUtils.abbreviate(obterNomeDoSignatario(itens), 20);
    }

    /**
     * Runs before any decoding, so an unsupported PAdES level fails before the PDF is loaded; a
     * missing wrapper or level skips the check.
     */
    private static void validarNivelPades(PdfPartesDTO dados) {
        AnexoWrapper anexoWrapper = dados.getAnexoWrapper();
        if (anexoWrapper == null || anexoWrapper.getNivelPades() == null) {
            return;
        }

        NivelPAdES nivelPades = anexoWrapper.getNivelPades();

        NivelPAdES.validarImplementado(nivelPades);
    }

    /**
     * Null or blank code yields null, which tells criarCarimboAssinatura to omit the bottom
     * "Código" line.
     */
    static String linhaDoCodigo(String codigo) {
        return (codigo == null || codigo.isBlank()) ? null : String.format("Código: %s", codigo);
    }

    /**
     * Falls back to NOME_CARIMBO_PADRAO when the signer name is null or blank; used both for the
     * stamp and for the signature dictionary's Name.
     */
    private static String obterNomeDoSignatario(PdfPartesItensDTO itens) {
        String nome = itens.getNomeAssinante();
        return nome != null && !nome.isBlank()
                ? nome
                : NOME_CARIMBO_PADRAO;
    }

    /**
     * Advanced signature done in one step: stamps, signs with the keystore key and writes the
     * signed PDF into dados.getDiretorioArquivo(), returning only the generated file name.
     */
    public String adicionarAssinaturaIncremental(PdfPartesDTO dados) {
        PdfPartesItensDTO itens = dados.getItens();
        validarNivelPades(dados);
        byte[] pdfBytes = decodificarAnexo(itens.getBase64Arquivo());
        // A random UUID name keeps calls from overwriting each other's output in the shared
        // directory.
        String fileName = UUID.randomUUID() + ".pdf";
        Path outputPath = Paths.get(dados.getDiretorioArquivo(), fileName);

        // Resources close in reverse order, so the output file is closed before the document; an
        // IOException from loading, writing or closing becomes a business exception.
        try (PDDocument document = Loader.loadPDF(pdfBytes);
                OutputStream outputStream = Files.newOutputStream(outputPath)) {

            // The position is chosen on the loaded document before the field is created, so the
            // new widget is not itself counted as an occupied area.
            processarAssinaturaVisual(document, escolherPosicao(document), dados, outputStream);
            return fileName;

        } catch (IOException e) {
            throw new TramitacaoProcessoBusinessException(e);
        }
    }

    /**
     * Prepares the document for signing elsewhere and returns the Base64 SHA-256 of the byte-range
     * content together with the attachment code.
     */
    public PrepararAssinaturaResponseDTO prepararAssinatura(PdfPartesDTO dados) {
        validarNivelPades(dados);
        byte[] pdfBytes = decodificarAnexo(dados.getItens().getBase64Arquivo());
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try (PDDocument document = Loader.loadPDF(pdfBytes)) {
            PDSignature signature = criarCampoDeAssinaturaComCarimbo(document, dados);
            // The incremental output goes into a local buffer that is not returned; only the hash
            // reaches the caller.
            return prepararParaAssinaturaExterna(dados.getItens().getCodigo(), document, signature,
                    outputStream);
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new TramitacaoProcessoBusinessException(e);
        }
    }

    /**
     * First phase of the qualified signature: builds the stamped field, saves a partial PDF with
     * an empty signature and returns the data needed to assemble the CMS once the holder's
     * signature over the signed attributes exists.
     */
    public AssinaturaPendenteModel prepararAssinaturaQualificada(PdfPartesDTO dados,
            X509Certificate certificadoTitular, List<X509Certificate> cadeia, String diretorioArquivo) {
        validarNivelPades(dados);
        byte[] pdfBytes = decodificarAnexo(dados.getItens().getBase64Arquivo());
        ByteArrayOutputStream pdfParcial = new ByteArrayOutputStream();

        try (PDDocument document = Loader.loadPDF(pdfBytes)) {
            PDSignature signature = criarCampoDeAssinaturaComCarimbo(document, dados);
            // The placeholder is sized from the holder's certificate and chain, so the final CMS
            // with embedded certificates must fit in that many bytes.
            ExternalSigningSupport external = prepararExternalSigning(document, signature, pdfParcial,
                    dimensionarContents(certificadoTitular, cadeia));

            // The digest must be taken before setSignature below, because that call completes
            // writing the incremental update; the digest becomes the messageDigest signed
            // attribute.
            byte[] digestConteudo = MessageDigest.getInstance("SHA-256")
                    .digest(external.getContent().readAllBytes());
            // One Date feeds both the signingTime attribute and the stored model, so the two
            // always agree.
            Date signingTime = new Date();
            // Writing an empty signature finishes pdfParcial with the reserved, zero-filled
            // Contents space still available for the CMS.
            external.setSignature(new byte[0]);

            String nomeArqPdfParcial = gravarPdf(pdfParcial.toByteArray(), diretorioArquivo);

            AssinaturaPendenteModel pendente = new AssinaturaPendenteModel();
            pendente.setNomeArqPdfParcial(nomeArqPdfParcial);
            // No algorithm is passed here, so these signed attributes carry no CMS
            // algorithm-protection attribute, unlike those built in assinarCms.
            pendente.setSignedAttrs(montarSignedAttrs(certificadoTitular, digestConteudo, signingTime));
            pendente.setSigningTime(signingTime);
            pendente.setCertificadoTitular(certificadoTitular.getEncoded());
            pendente.setCadeiaBase64(codificarCadeia(cadeia));
            return pendente;
        } catch (IOException | GeneralSecurityException e) {
            throw new TramitacaoProcessoBusinessException(
                    "Erro ao preparar o documento para assinatura qualificada.", e);
        }
    }

    /**
     * Shared by the external and qualified paths: picks a spot, creates the field and its stamp,
     * then attaches a new signature dictionary as the field value.
     */
    private PDSignature criarCampoDeAssinaturaComCarimbo(PDDocument document, PdfPartesDTO dados) throws IOException {
        PageSpot pageSpot = escolherPosicao(document);
        PDRectangle rect = pageSpot.rectangle();

        PDSignatureField field = createSignatureField(document, pageSpot.page(), rect.getLowerLeftX(),
                rect.getLowerLeftY(), rect.getWidth(), rect.getHeight());
        criarCarimboAssinatura(document, field, dados);

        PDSignature signature = buildSignature(dados);

        // The field's V entry must point at the signature dictionary so PDFBox knows which
        // signature the external-signing save fills.
        field.getCOSObject().setItem(COSName.V, signature);
        atualizarCampo(signature, field);
        return signature;
    }

    /**
     * Writes the bytes under a new random .pdf name inside the given directory and returns that
     * name; Files.write creates or truncates the file.
     */
    public static String gravarPdf(byte[] pdf, String diretorioArquivo) throws IOException {
        String nomeArquivo = UUID.randomUUID() + ".pdf";
        Files.write(Paths.get(diretorioArquivo, nomeArquivo), pdf);
        return nomeArquivo;
    }

    /**
     * Joins the DER certificates as Base64 texts separated by ';', which the standard Base64
     * alphabet never contains; a null or empty chain becomes null.
     */
    private static String codificarCadeia(List<X509Certificate> cadeia) throws CertificateEncodingException {
        if (cadeia == null || cadeia.isEmpty()) {
            return null;
        }

        StringJoiner cadeiaCodificada = new StringJoiner(";");
        for (X509Certificate certificado : cadeia) {
            cadeiaCodificada.add(Base64.getEncoder().encodeToString(certificado.getEncoded()));
        }

        return cadeiaCodificada.toString();
    }

    /**
     * Inverse of codificarCadeia: null or blank gives an empty immutable list, otherwise each
     * ';'-separated entry is decoded in order.
     */
    public static List<X509Certificate> decodificarCadeia(String cadeiaBase64) {
        if (cadeiaBase64 == null || cadeiaBase64.isBlank()) {
            return List.of();
        }

        List<X509Certificate> cadeia = new ArrayList<>();
        for (String certificadoBase64 : cadeiaBase64.split(";")) {
            cadeia.add(decodificarCertificado(Base64.getDecoder().decode(certificadoBase64)));
        }
        return cadeia;
    }

    /**
     * Parses one DER (or PEM) certificate with the X.509 CertificateFactory; parse failures become
     * a business exception with a fixed message.
     */
    public static X509Certificate decodificarCertificado(byte[] certificadoDer) {
        try (InputStream entrada = new ByteArrayInputStream(certificadoDer)) {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(entrada);
        } catch (IOException | CertificateException e) {
            throw new TramitacaoProcessoBusinessException("Certificado digital invalido ou ilegivel.", e);
        }
    }

    public static String nomeComumDoTitular(X509Certificate certificado) {
        return nomeComum(certificado.getSubjectX500Principal().getName());
    }

    public static String nomeComumDoEmissor(X509Certificate certificado) {
        return nomeComum(certificado.getIssuerX500Principal().getName());
    }

    /**
     * LdapName lists RDNs from the rightmost one, so walking the list backwards finds the first CN
     * as written in the DN, e.g. "Ana" for "CN=Ana,OU=X,C=BR"; an unparsable DN or one with no CN
     * logs a warning and returns null.
     */
    private static String nomeComum(String distinguishedName) {
        try {
            List<Rdn> rdns = new LdapName(distinguishedName).getRdns();
            for (int i = rdns.size() - 1; i >= 0; i--) {
                Attribute cn = rdns.get(i).toAttributes().get("CN");
                if (cn != null) {
                    return String.valueOf(cn.get());
                }
            }
        } catch (NamingException e) {
            log.warn("DN do certificado ilegivel: {}", distinguishedName, e);
            return null;
        }
        log.warn("Certificado sem CN no DN: {}", distinguishedName);
        return null;
    }

    /**
     * Saves with the default placeholder size and hashes the exact bytes PDFBox reports for the
     * byte range, i.e. the whole output minus the Contents value.
     */
    private PrepararAssinaturaResponseDTO prepararParaAssinaturaExterna(String codigo, PDDocument document,
            PDSignature signature, ByteArrayOutputStream outputStream) throws IOException, NoSuchAlgorithmException {
        ExternalSigningSupport external = prepararExternalSigning(document, signature, outputStream);
        byte[] contentToSign = external.getContent().readAllBytes();
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(contentToSign);

        // The null first argument and the empty EsMensagens are passed as they are; the hash is
        // Base64 encoded before returning.
        return new PrepararAssinaturaResponseDTO(null, codigo, Base64.getEncoder().encodeToString(hash),
                new EsMensagens());
    }

    /**
     * Same field, stamp and signature steps as criarCampoDeAssinaturaComCarimbo, followed by an
     * immediate sign and save into outputStream; IO failures are logged and wrapped.
     */
    private void processarAssinaturaVisual(PDDocument document, PageSpot pageSpot,
            PdfPartesDTO dados, OutputStream outputStream) {

        PDRectangle carimboRect = pageSpot.rectangle();
        PDPage page = pageSpot.page();
        try {
            PDSignatureField field = createSignatureField(document, page,
                    carimboRect.getLowerLeftX(),
                    carimboRect.getLowerLeftY(),
                    carimboRect.getWidth(),
                    carimboRect.getHeight());
            criarCarimboAssinatura(document, field, dados);

            PDSignature signature = buildSignature(dados);

            field.getCOSObject().setItem(COSName.V, signature);
            atualizarCampo(signature, field);

            salvarIncrementalAssinado(document, signature, outputStream);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            throw new TramitacaoProcessoBusinessException(e);
        }
    }

    /**
     * Adds a signature field with a single widget placed on the page, creating the AcroForm when
     * the catalog has none.
     */
    private static PDSignatureField createSignatureField(PDDocument document,
            PDPage page,
            float x,
            float y,
            float width,
            float height) throws IOException {

        PDAcroForm acroForm = document.getDocumentCatalog().getAcroForm();
        if (acroForm == null) {
            acroForm = new PDAcroForm(document);
            document.getDocumentCatalog().setAcroForm(acroForm);
        }

        PDSignatureField field = new PDSignatureField(acroForm);

        // A freshly built PDSignatureField has exactly one widget, so index 0 is the annotation
        // that gets placed and drawn.
        PDAnnotationWidget widget = field.getWidgets().get(0);
        widget.setPage(page);
        widget.setRectangle(new PDRectangle(x, y, width, height));
        page.getAnnotations().add(widget);

        // A new Fields array that copies the old entries and appends the new field; if Fields is
        // missing or not an array, it holds only the new field.
        COSArray newFields = new COSArray();
        COSBase existing = acroForm.getCOSObject().getItem(COSName.FIELDS);
        if (existing instanceof COSArray existingArray) {
            newFields.addAll(existingArray);
        }
        newFields.add(field.getCOSObject());
        // Incremental saves only write objects flagged as updated, so the new array, the AcroForm
        // and the catalog are all flagged; without this the new field would not be reachable from
        // the saved document.
        newFields.setNeedToBeUpdated(true);

        acroForm.getCOSObject().setItem(COSName.FIELDS, newFields);
        acroForm.getCOSObject().setNeedToBeUpdated(true);

        document.getDocumentCatalog().getCOSObject().setNeedToBeUpdated(true);
        return field;
    }

    /**
     * Uses the caller's reason unless it is null or blank, in which case the advanced-signature
     * text RAZAO is used.
     */
    private static String razaoPara(PdfPartesDTO dados) {
        return (dados.getRazao() != null && !dados.getRazao().isBlank()) ? dados.getRazao() : RAZAO;
    }

    /**
     * Builds the signature dictionary; the Contents and ByteRange values are set later by
     * prepararExternalSigning.
     */
    private PDSignature buildSignature(PdfPartesDTO dados) {
        PdfPartesItensDTO itens = dados.getItens();
        PDSignature signature = new PDSignature();

        signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
        // ETSI.CAdES.detached marks a PAdES signature whose Contents hold a detached CMS, matching
        // what montarCms generates.
        signature.setSubFilter(COSName.getPDFName("ETSI.CAdES.detached"));
        signature.setName(obterNomeDoSignatario(itens));
        signature.setReason(razaoPara(dados));
        signature.setSignDate(TreatDate.getCalendar(new Date()));

        // Location and ContactInfo both carry the validation text followed by the item URL; a null
        // URL gives the literal "null" after the prefix.
        signature.setLocation(VALIDAR + itens.getUrl());
        signature.setContactInfo(VALIDAR + itens.getUrl());
        return signature;
    }

    /**
     * Draws the visible stamp: clicking the widget opens the item URL, and its normal appearance
     * shows text, the QR code and the coat of arms.
     */
    private void criarCarimboAssinatura(PDDocument document, PDSignatureField field, PdfPartesDTO dados)
            throws IOException {

        PDAnnotationWidget widget = field.getWidgets().get(0);
        PDRectangle rect = widget.getRectangle();

        // A rectangle taller than wide comes from posicoesVerticais; the stamp is then laid out
        // landscape and rotated into it, so all drawing offsets below stay in landscape
        // coordinates.
        boolean vertical = rect.getHeight() > rect.getWidth();
        float largura = vertical ? rect.getHeight() : rect.getWidth();
        float altura = vertical ? rect.getWidth() : rect.getHeight();

        PDActionURI action = new PDActionURI();
        action.setURI(dados.getItens().getUrl());
        widget.setAction(action);
        widget.getCOSObject().setNeedToBeUpdated(true);

        PDAppearanceStream appearance = new PDAppearanceStream(document);
        appearance.setBBox(new PDRectangle(largura, altura));
        if (vertical) {
            // Rotates 90 degrees counter-clockwise and shifts right by altura: a point (x, y) maps
            // to (altura - y, x), so a 150 by 50 drawing fills a 50 by 150 widget.
            appearance.setMatrix(new AffineTransform(0, 1, -1, 0, altura, 0));
        }
        appearance.setResources(new PDResources());

        PdfPartesItensDTO itens = dados.getItens();

        byte[] brasaoBytes = itens.getBrasao();

        try (PDPageContentStream cs = new PDPageContentStream(document, appearance)) {
            // With altura 50 the first baseline sits at 43, and each following line drops by
            // ENTRELINHA_CARIMBO.
            float yPrimeiraLinha = altura - TOPO_PRIMEIRA_LINHA;

            adicionarTexto(cs, FontName.HELVETICA, ASSINADO_DIGITALMENTE, X_TEXTO_CARIMBO, yPrimeiraLinha);
            adicionarTexto(cs, FontName.HELVETICA_BOLD, obterNomeParaCarimbo(itens), X_TEXTO_CARIMBO,
                    yPrimeiraLinha - ENTRELINHA_CARIMBO);
            adicionarTexto(cs, FontName.HELVETICA, TreatDate.getDataEHora(new Date()),
                    X_TEXTO_CARIMBO,
                    yPrimeiraLinha - 2 * ENTRELINHA_CARIMBO);
            adicionarTexto(cs, FontName.HELVETICA, dados.getDecretoAbreviado(), X_TEXTO_CARIMBO,
                    yPrimeiraLinha - 3 * ENTRELINHA_CARIMBO);
            adicionarTexto(cs, FontName.HELVETICA, VALIDAR_NO_SISTEMA,
                    X_LINHA_RODAPE_CARIMBO, Y_LINHA_VALIDAR);

            // The code line at y 2.5 is only drawn when a code is present; the "Validar" line
            // above it is always drawn.
            String linhaDoCodigo = linhaDoCodigo(itens.getCodigo());
            if (linhaDoCodigo != null) {
                adicionarTexto(cs, FontName.HELVETICA, linhaDoCodigo, X_LINHA_RODAPE_CARIMBO,
                        Y_LINHA_CODIGO);
            }

            // QR code fills the top-right 36-point square, from (114, 14) to (150, 50) in a 150 by
            // 50 box.
            cs.drawImage(AssinaturaCarimboHelper.gerarQRCode(document, itens.getUrl()),
                    largura - LADO_QRCODE, altura - LADO_QRCODE, LADO_QRCODE, LADO_QRCODE);

            // Coat of arms is a 28-point square at the top-left, 4 points in from the left and top
            // edges; its bytes come from the item.
            cs.drawImage(PDImageXObject.createFromByteArray(document, brasaoBytes, BRASAO),
                    MARGEM_BRASAO, altura - LADO_BRASAO - MARGEM_BRASAO,
                    LADO_BRASAO, LADO_BRASAO);
        }

        PDAppearanceDictionary appearanceDictionary = new PDAppearanceDictionary();
        appearanceDictionary.setNormalAppearance(appearance);
        widget.setAppearance(appearanceDictionary);
    }

    /**
     * Each text run sets its own font at TAMANHO_FONTE_CARIMBO, since the appearance has no
     * inherited text state; Type 1 standard fonts only cover their built-in encoding, so showText
     * fails on characters outside it.
     */
    private void adicionarTexto(PDPageContentStream cs, FontName fontName, String text, float x, float y)
            throws IOException {
        cs.beginText();
        cs.setFont(new PDType1Font(fontName), TAMANHO_FONTE_CARIMBO);
        cs.newLineAtOffset(x, y);
        cs.showText(text);
        cs.endText();
    }

    /**
     * Reads the whole byte-range content into memory and signs it with the keystore key.
     */
    private byte[] gerarCMS(InputStream contentToSign) throws IOException {
        byte[] contentBytes = contentToSign.readAllBytes();
        return assinarCms(contentBytes);
    }

    /**
     * Builds SigningCertificateV2 as SEQUENCE { SEQUENCE OF { ESSCertIDv2 } } with one entry
     * holding the SHA-256 algorithm identifier and the hash of the certificate's DER encoding,
     * binding the signer's certificate into the signed attributes.
     */
    private static org.bouncycastle.asn1.cms.Attribute montarEssSigningCertificateV2(
            X509Certificate certificado) throws NoSuchAlgorithmException, CertificateEncodingException {
        byte[] certHash = MessageDigest.getInstance("SHA-256").digest(certificado.getEncoded());
        ASN1EncodableVector essCertIDv2Vec = new ASN1EncodableVector();
        essCertIDv2Vec.add(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256));
        essCertIDv2Vec.add(new DEROctetString(certHash));
        ASN1EncodableVector certsVec = new ASN1EncodableVector();
        certsVec.add(new DERSequence(essCertIDv2Vec));
        ASN1EncodableVector signingCertV2Vec = new ASN1EncodableVector();
        signingCertV2Vec.add(new DERSequence(certsVec));
        return new org.bouncycastle.asn1.cms.Attribute(OID_SIGNING_CERTIFICATE_V2,
                new DERSet(new DERSequence(signingCertV2Vec)));
    }

    /**
     * Variant without the CMS algorithm-protection attribute, used by the qualified first phase.
     */
    public static byte[] montarSignedAttrs(X509Certificate certificado, byte[] digestConteudo, Date signingTime) {
        return montarSignedAttrs(certificado, digestConteudo, signingTime, null);
    }

    /**
     * Returns the DER SET OF signed attributes: content type data, signing time, the content
     * digest, the signing-certificate-v2 attribute and, when an algorithm name is given, algorithm
     * protection.
     */
    public static byte[] montarSignedAttrs(X509Certificate certificado, byte[] digestConteudo, Date signingTime,
            String algoritmoDeAssinatura) {
        try {
            ASN1EncodableVector atributos = new ASN1EncodableVector();
            atributos.add(new org.bouncycastle.asn1.cms.Attribute(CMSAttributes.contentType,
                    new DERSet(CMSObjectIdentifiers.data)));
            atributos.add(new org.bouncycastle.asn1.cms.Attribute(CMSAttributes.signingTime,
                    new DERSet(new Time(signingTime))));
            atributos.add(new org.bouncycastle.asn1.cms.Attribute(CMSAttributes.messageDigest,
                    new DERSet(new DEROctetString(digestConteudo))));
            atributos.add(montarEssSigningCertificateV2(certificado));
            if (algoritmoDeAssinatura != null) {
                atributos.add(montarCmsAlgorithmProtect(algoritmoDeAssinatura));
            }
            // DERSet sorts its members into DER order, and these exact bytes are what the signer
            // must sign and what montarCms later embeds.
            return new DERSet(atributos).getEncoded(ASN1Encoding.DER);
        } catch (IOException | GeneralSecurityException e) {
            throw new TramitacaoProcessoBusinessException("Erro ao montar os atributos assinados do documento.", e);
        }
    }

    /**
     * Maps the JCA name, such as SHA256withRSA, to its signature algorithm identifier, then
     * derives the digest and encryption algorithm identifiers that the protection attribute
     * records.
     */
    private static org.bouncycastle.asn1.cms.Attribute montarCmsAlgorithmProtect(String algoritmoDeAssinatura) {
        AlgorithmIdentifier algoritmoAssinatura =
                new DefaultSignatureAlgorithmIdentifierFinder().find(algoritmoDeAssinatura);
        AlgorithmIdentifier algoritmoDigest =
                new DefaultDigestAlgorithmIdentifierFinder().find(algoritmoAssinatura);
        AlgorithmIdentifier algoritmoDeCifra =
                new DefaultCMSSignatureEncryptionAlgorithmFinder().findEncryptionAlgorithm(algoritmoAssinatura);
        return new org.bouncycastle.asn1.cms.Attribute(CMSAttributes.cmsAlgorithmProtect,
                new DERSet(new CMSAlgorithmProtection(algoritmoDigest,
                        CMSAlgorithmProtection.SIGNATURE, algoritmoDeCifra)));
    }

    /**
     * Wraps a signature computed over signedAttrsDer into a DER CMS SignedData with the
     * certificates; any failure becomes a business exception.
     */
    public static byte[] montarCms(X509Certificate certificado, List<X509Certificate> cadeia, byte[] signedAttrsDer,
            byte[] assinatura) {
        try {
            // Reaproveita sem alteração os atributos assinados montados na primeira fase.
            AttributeTable atributosDaFase1 = new AttributeTable(ASN1Set.getInstance(signedAttrsDer));
            // Assinador que devolve a assinatura já calculada sobre os signedAttrs.
            ExternalContentSigner contentSigner = new ExternalContentSigner(algoritmoDeAssinaturaPara(certificado));
            contentSigner.getOutputStream().write(signedAttrsDer);
            contentSigner.setSignature(assinatura);

            SignerInfoGeneratorBuilder signerBuilder = new SignerInfoGeneratorBuilder(
                    new JcaDigestCalculatorProviderBuilder().build());
            // Returns the phase-one attributes unchanged instead of letting the generator build
            // its own, whose new values would no longer match the signed bytes.
            signerBuilder.setSignedAttributeGenerator(parametros -> atributosDaFase1);

            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(signerBuilder.build(contentSigner,
                    new JcaX509CertificateHolder(certificado)));
            generator.addCertificates(new JcaCertStore(certificadosDoCms(certificado, cadeia)));

            // False makes the CMS detached, so the empty content is not embedded; the PDF bytes
            // are covered only through the messageDigest attribute.
            CMSSignedData signedData = generator.generate(new CMSProcessableByteArray(new byte[0]), false);
            return signedData.getEncoded(ASN1Encoding.DER);
        } catch (Exception e) {
            throw new TramitacaoProcessoBusinessException("Erro ao montar a assinatura do documento.", e);
        }
    }

    /**
     * The signer comes first, followed by the chain in order, with nulls and copies equal to the
     * signer dropped; other duplicates are kept.
     */
    static List<X509Certificate> certificadosDoCms(X509Certificate certificado,
            List<X509Certificate> cadeia) {
        List<X509Certificate> certificados = new ArrayList<>();
        certificados.add(certificado);
        if (cadeia != null) {
            cadeia.stream().filter(c -> c != null && !c.equals(certificado)).forEach(certificados::add);
        }
        return certificados;
    }

    /**
     * Orders certificates from the holder toward the root by following issuer names, and falls
     * back to the received order whenever that walk does not use every received certificate.
     */
    static List<X509Certificate> ordenarCadeia(X509Certificate titular, List<X509Certificate> cadeia) {
        if (cadeia == null || cadeia.isEmpty()) {
            return List.of();
        }

        List<X509Certificate> recebidos = cadeia.stream().filter(Objects::nonNull).toList();
        if (recebidos.isEmpty()) {
            return List.of();
        }

        // One certificate per subject name; putIfAbsent keeps the first seen, so a later
        // certificate with the same subject is left out of the walk.
        Map<X500Principal, X509Certificate> porTitular = new LinkedHashMap<>();
        for (X509Certificate certificado : recebidos) {
            porTitular.putIfAbsent(certificado.getSubjectX500Principal(), certificado);
        }

        List<X509Certificate> ordenada = new ArrayList<>();
        Set<X509Certificate> visitados = new HashSet<>();
        // Starts from the certificate whose subject matches the holder's, or from the first
        // received one when none does.
        X509Certificate atual = porTitular.get(titular.getSubjectX500Principal());
        if (atual == null) {
            atual = recebidos.get(0);
        }
        // Stops on a certificate already visited (visitados.add returns false), a missing issuer,
        // or a self-signed one; e.g. received [root, intermediate, leaf] gives [leaf,
        // intermediate, root].
        while (atual != null && visitados.add(atual)) {
            ordenada.add(atual);
            X500Principal emissor = atual.getIssuerX500Principal();
            if (emissor.equals(atual.getSubjectX500Principal())) {
                break;
            }
            atual = porTitular.get(emissor);
        }

        // Any extra, unrelated or duplicate-subject certificate makes the sizes differ, and then
        // the non-null input is returned in its original order.
        if (ordenada.size() != recebidos.size()) {
            return List.copyOf(recebidos);
        }
        return List.copyOf(ordenada);
    }

    /**
     * Sums the DER lengths of the signer and every other certificate that certificadosDoCms would
     * embed, plus MARGEM_CONTENTS; e.g. 1500 + 1200 + 1200 + 4096 = 7996, which is raised to the
     * 9472 floor.
     */
    static int dimensionarContents(X509Certificate certificado, List<X509Certificate> cadeia)
            throws CertificateEncodingException {
        int tamanhoCadeia = certificado.getEncoded().length;
        for (X509Certificate c : certificadosDoCms(certificado, cadeia)) {
            if (!c.equals(certificado)) {
                tamanhoCadeia += c.getEncoded().length;
            }
        }
        int estimado = tamanhoCadeia + MARGEM_CONTENTS;
        return Math.max(9472, estimado);
    }

    /**
     * Signs with the key and certificate stored under the fixed alias; the CMS embeds only that
     * certificate as its chain.
     */
    private byte[] assinarCms(byte[] contentBytes) {
        try {
            KeyStore keyStore = AssinaturaAvancadaKeystoreConfig.getKeyStore();
            PrivateKey privateKey = (PrivateKey) keyStore.getKey("eqp-assinatura-avancada",
                    AssinaturaAvancadaKeystoreConfig.getPassword().toCharArray());
            X509Certificate certificate = (X509Certificate) keyStore.getCertificate(
                    "eqp-assinatura-avancada");

            byte[] digestConteudo = MessageDigest.getInstance("SHA-256").digest(contentBytes);
            byte[] signedAttrs = montarSignedAttrs(certificate, digestConteudo, new Date(),
                    ALGORITMO_ASSINATURA);

            Signature assinador = Signature.getInstance(ALGORITMO_ASSINATURA);
            assinador.initSign(privateKey);
            assinador.update(signedAttrs);

            // The RSA signature over the DER signed attributes becomes the SignerInfo signature,
            // and the algorithm-protection attribute names SHA256withRSA to match.
            return montarCms(certificate, List.of(certificate), signedAttrs, assinador.sign());
        } catch (Exception e) {
            throw new TramitacaoProcessoBusinessException("Erro ao assinar documento.", e);
        }
    }

    /**
     * Repoints V at the signature dictionary and flags the field and widget so the incremental
     * save writes them; a null field is ignored.
     */
    private void atualizarCampo(PDSignature signature, PDSignatureField field) {
        if (field != null) {
            field.getCOSObject().setItem(COSName.V, signature.getCOSObject());
            field.getCOSObject().setNeedToBeUpdated(true);
            PDAnnotationWidget widget = field.getWidgets().get(0);
            widget.getCOSObject().setNeedToBeUpdated(true);
        }
    }

    /**
     * Reserves the default placeholder, signs the byte-range content, and setSignature writes the
     * CMS into Contents and completes the output.
     */
    private void salvarIncrementalAssinado(PDDocument document, PDSignature signature, OutputStream outputStream)
            throws IOException {
        ExternalSigningSupport external = prepararExternalSigning(document, signature, outputStream);
        byte[] cmsBytes = gerarCMS(external.getContent());
        external.setSignature(cmsBytes);
    }

    private ExternalSigningSupport prepararExternalSigning(PDDocument document, PDSignature signature,
            OutputStream outputStream) throws IOException {
        return prepararExternalSigning(document, signature, outputStream, 9472);
    }

    /**
     * Sets a zeroed Contents of tamanhoContents bytes and a placeholder ByteRange; PDFBox replaces
     * the ByteRange with the real offsets when saving, and a CMS longer than the reserved space
     * cannot be written.
     */
    private ExternalSigningSupport prepararExternalSigning(PDDocument document, PDSignature signature,
            OutputStream outputStream, int tamanhoContents) throws IOException {
        signature.setContents(new byte[tamanhoContents]);
        signature.setByteRange(new int[] { 0, 1000000000, 1000000000, 1000000000 });
        signature.getCOSObject().setNeedToBeUpdated(true);
        return document.saveIncrementalForExternalSigning(outputStream);
    }

    /**
     * Rectangles of every widget annotation on the page, which covers existing signature fields
     * and other form widgets; widgets without a rectangle are skipped.
     */
    private static List<PDRectangle> encontrarPosicoesOcupadasDeOutrasAssinaturas(PDPage page)
            throws IOException {
        return page.getAnnotations().stream()
                .filter(PDAnnotationWidget.class::isInstance)
                .map(PDAnnotation::getRectangle)
                .filter(Objects::nonNull)
                .toList();
    }

    /**
     * Strictness levels tried in order by escolherPosicao: avoid widgets, drawn content and text;
     * then widgets and text; then widgets only.
     */
    private enum Rigor {
        TINTA_E_TEXTO, SO_TEXTO, SO_CARIMBOS
    }

    /**
     * Returns the first candidate, in the order the generator lists them, that overlaps no widget,
     * no rectangle from TintaDaPagina.coletar (only at TINTA_E_TEXTO) and no text (except at
     * SO_CARIMBOS).
     */
    private static Optional<PageSpot> encontrarPosicaoNaPagina(PDDocument document, int indicePagina,
            Medidas medidas, Function<Medidas, List<PDRectangle>> getPositions, Rigor rigor) {
        try {
            PDPage page = document.getPage(indicePagina);
            List<PDRectangle> occupied = encontrarPosicoesOcupadasDeOutrasAssinaturas(page);
            List<PDRectangle> tinta = rigor == Rigor.TINTA_E_TEXTO ? TintaDaPagina.coletar(page) : List.of();
            boolean verificarTexto = rigor != Rigor.SO_CARIMBOS;
            // Candidates are generated against this page's MediaBox, so each page gets positions
            // matching its own size.
            return getPositions.apply(medidas.comPageBox(page.getMediaBox())).stream()
                    .filter(c -> occupied.stream().noneMatch(r -> colidem(c, r)))
                    .filter(c -> tinta.stream().noneMatch(r -> colidem(c, r)))
                    .filter(c -> !verificarTexto || !temTextoNasCoordenadas(page, c))
                    .findFirst()
                    .map(r -> new PageSpot(page, r));
        } catch (IOException | RuntimeException e) {
            // Any IO or runtime failure on one page is logged and treated as "no spot here",
            // letting the search continue on other pages.
            log.error(e.getMessage(), e);
            return Optional.empty();
        }
    }

    /**
     * Portrait candidates: the stamp's width and height are swapped, giving 50 by 150 columns 6
     * points inside the left and right MediaBox edges.
     */
    private static List<PDRectangle> posicoesVerticais(Medidas medidas) {
        float w = medidas.height();
        float h = medidas.width();
        PDRectangle box = medidas.pageBox();
        float[] xs = {
                box.getLowerLeftX() + RECUO_LATERAL,
                box.getUpperRightX() - w - RECUO_LATERAL
        };
        List<PDRectangle> posicoes = new ArrayList<>();
        for (float x : xs) {
            // Steps up from the bottom margin in 25-point steps while the top stays within the top
            // margin; on a 595 by 842 page y runs 20, 45 to 670, giving 27 slots per column and 54
            // in all.
            for (float y = box.getLowerLeftY() + medidas.margin();
                    y + h <= box.getUpperRightY() - medidas.margin();
                    y += PASSO_VERTICAL) {
                posicoes.add(new PDRectangle(x, y, w, h));
            }
        }
        return posicoes;
    }

    /**
     * Looks from the last page back through at most LIMITE_PAGINAS_NA_BUSCA pages, trying
     * landscape positions from AssinaturaCarimboHelper before portrait ones on each page.
     */
    private static Optional<PageSpot> procurarDaUltimaParaAPrimeira(PDDocument document, Medidas medidas,
            Rigor rigor) {
        int ultima = document.getNumberOfPages() - 1;
        // For 25 pages this visits indexes 24 down to 15; Math.max keeps a short document from
        // going below index 0.
        for (int p = ultima; p >= Math.max(0, ultima - LIMITE_PAGINAS_NA_BUSCA + 1); p--) {
            Optional<PageSpot> spot = encontrarPosicaoNaPagina(document, p, medidas,
                    AssinaturaCarimboHelper::getPositions, rigor);
            if (spot.isEmpty()) {
                spot = encontrarPosicaoNaPagina(document, p, medidas,
                        AssinaturaIncrementalControlador::posicoesVerticais, rigor);
            }
            if (spot.isPresent()) {
                return spot;
            }
        }
        return Optional.empty();
    }

    /**
     * Runs all three strictness passes over the searched pages before accepting a spot that may
     * overlap something.
     */
    private static PageSpot escolherPosicao(PDDocument document) {
        Medidas medidas = new Medidas(null, LARGURA_CARIMBO, ALTURA_CARIMBO, MARGEM_CARIMBO);
        return procurarDaUltimaParaAPrimeira(document, medidas, Rigor.TINTA_E_TEXTO)
                .or(() -> procurarDaUltimaParaAPrimeira(document, medidas, Rigor.SO_TEXTO))
                .or(() -> procurarDaUltimaParaAPrimeira(document, medidas, Rigor.SO_CARIMBOS))
                .orElseGet(() -> {
                    // Last resort: a 150 by 50 rectangle 20 points in from the bottom-left corner
                    // of the last page's MediaBox, placed even if it covers existing content.
                    log.warn("Nenhuma posicao livre para o carimbo; usando o canto inferior esquerdo da ultima pagina.");
                    PDPage ultima = document.getPage(document.getNumberOfPages() - 1);
                    PDRectangle box = ultima.getMediaBox();
                    return new PageSpot(ultima, new PDRectangle(
                            box.getLowerLeftX() + MARGEM_CARIMBO,
                            box.getLowerLeftY() + MARGEM_CARIMBO,
                            LARGURA_CARIMBO,
                            ALTURA_CARIMBO));
                });
    }

    /**
     * Strict comparisons, so rectangles that only share an edge do not count as colliding.
     */
    private static boolean colidem(PDRectangle a, PDRectangle b) {
        return a.getLowerLeftX() < b.getUpperRightX()
                && a.getUpperRightX() > b.getLowerLeftX()
                && a.getLowerLeftY() < b.getUpperRightY()
                && a.getUpperRightY() > b.getLowerLeftY();
    }

    /**
     * PDFTextStripperByArea measures from the top-left of the crop box while PDF rectangles
     * measure from the bottom-left, so the candidate is converted and padded before extraction;
     * whitespace-only text counts as empty.
     */
    private static boolean temTextoNasCoordenadas(PDPage page, PDRectangle coords) {
        try {
            PDFTextStripperByArea stripper = new PDFTextStripperByArea();
            stripper.setSortByPosition(true);
            PDRectangle caixa = page.getCropBox();
            float x = coords.getLowerLeftX() - caixa.getLowerLeftX() - FOLGA_TEXTO;
            // For a crop box of 0, 0, 595, 842 and a candidate from (20, 20) to (170, 70): x = 16,
            // y = 842 - 70 - 4 = 768, w = 158 and h = 64, reaching 10 points below the candidate.
            float y = caixa.getHeight()
                    - (coords.getUpperRightY() - caixa.getLowerLeftY()) - FOLGA_TEXTO;
            float w = coords.getWidth() + 2 * FOLGA_TEXTO;
            float h = coords.getHeight() + FOLGA_TEXTO + FOLGA_TEXTO_ABAIXO;
            stripper.addRegion("check", new Rectangle2D.Float(x, y, w, h));
            stripper.extractRegions(page);
            String text = stripper.getTextForRegion("check");
            return text != null && !text.trim().isEmpty();
        } catch (IOException e) {
            log.error(e.getMessage());
            // Unlike other lookup failures this one throws, carrying a fixed message.
            throw new TramitacaoProcessoUnprocessableException("Erro ao identificar espaço no PDF para assinar.");
        }
    }

    /**
     * A chosen page and the rectangle on it where the signature widget goes.
     */
    private record PageSpot(PDPage page, PDRectangle rectangle) {
    }

    /**
     * Stamp size and margin, plus the page box the candidate generators measure against;
     * comPageBox returns a copy bound to one page.
     */
    public record Medidas(PDRectangle pageBox, float width, float height, float margin) {
        public Medidas comPageBox(PDRectangle box) {
            return new Medidas(box, width, height, margin);
        }
    }

    /**
     * Draws "Página: n de total" in the top-right corner of every page and returns the document
     * saved incrementally; an IOException logs and returns the input bytes unchanged.
     */
    public byte[] adicionarPaginacaoOverlay(byte[] anexoBytes) {
        try (PDDocument doc = Loader.loadPDF(new RandomAccessReadBuffer(anexoBytes))) {

            int total = doc.getNumberOfPages();

            for (int i = 0; i < total; i++) {

                PDPage page = doc.getPage(i);
                PDRectangle crop = page.getCropBox();

                int rotation = page.getRotation();

                // For 90 or 270 degrees the visible width and height are swapped, so the label is
                // placed against the page as the viewer sees it.
                boolean rotated = rotation == 90 || rotation == 270;

                float pageWidth = rotated ? crop.getHeight() : crop.getWidth();
                float pageHeight = rotated ? crop.getWidth() : crop.getHeight();

                String label = "Página: " + (i + 1) + " de " + total;

                PDType1Font font = new PDType1Font(FontName.HELVETICA);

                // Standard font widths are in thousandths of the font size, so dividing by 1000
                // and multiplying by 8 gives the label width in points.
                float textWidth = font.getStringWidth(label) / 1000 * TAMANHO_FONTE_PAGINA;

                // Right-aligns the label 10 points from the right edge, with its baseline 18
                // points below the top.
                float x = pageWidth - MARGIN - textWidth;
                float y = pageHeight - MARGIN - TAMANHO_FONTE_PAGINA;

                // Appends after the existing content, compressing the new stream, and the last
                // flag wraps earlier content in save and restore so its leftover graphics state
                // does not shift the label.
                try (PDPageContentStream cs = new PDPageContentStream(doc, page,
                        PDPageContentStream.AppendMode.APPEND,
                        true,
                        true)) {

                    // aplica rotação se necessário
                    if (rotation != 0) {
                        cs.transform(matrizDeRotacao(rotation, crop));
                    }

                    cs.beginText();
                    cs.setFont(font, TAMANHO_FONTE_PAGINA);
                    cs.newLineAtOffset(x, y);
                    cs.showText(label);
                    cs.endText();
                }
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.saveIncremental(out);

            return out.toByteArray();

        } catch (IOException e) {
            log.error("Erro ao adicionar paginação", e);
            return anexoBytes;
        }
    }

    /**
     * Builds the transform that puts text laid out in the viewer's orientation onto the unrotated
     * page; for 90, a point (x, y) goes to (w - y, x), where w is the crop-box width.
     */
    private static Matrix matrizDeRotacao(int rotation, PDRectangle crop) {
        float w = crop.getWidth();
        float h = crop.getHeight();

        // 180 flips both axes and shifts by the full width and height; any value other than 90,
        // 180 or 270 gives the identity matrix.
        return switch (rotation) {

            case 90 -> new Matrix(
                    0, 1,
                    -1, 0,
                    w, 0);

            case 180 -> new Matrix(
                    -1, 0,
                    0, -1,
                    w, h);

            case 270 -> new Matrix(
                    0, -1,
                    1, 0,
                    0, h);

            default -> new Matrix();

        };
    }
}
