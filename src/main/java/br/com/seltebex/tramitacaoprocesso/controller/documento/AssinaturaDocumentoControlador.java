/*
 * Signs a document-signature record in several ways and builds the resulting PDF. Every path fills
 * the signer fields on the DocumentoAssinaturaModel it receives and renders a signature sheet
 * through gerarFolhaAssinatura, a Jasper report over the earlier signatures plus the current one.
 * The sheet is then either concatenated after the original PDF (the legacy-certificate and
 * replaced-document paths) or handed with a base PDF to the inherited
 * adicionarCarimboAssinaturaAoArquivo stamping routine. Each path ends by setting the PDF mime
 * type and storing a name-based UUID of the stored attachment text as hashAnexoAssinado. Results
 * travel back by mutating the passed model, and the stamping paths assemble PdfPartesItensDTO and
 * then PdfPartesDTO in the same order.
 */
package br.com.seltebex.tramitacaoprocesso.controller.documento;

import br.com.seltebex.autorizacao.util.jwt.SessaoJwt;
import br.com.seltebex.tramitacaoprocesso.controller.Assinatura;
import br.com.seltebex.tramitacaoprocesso.controller.AssinaturaVO;
import br.com.seltebex.tramitacaoprocesso.controller.ConcatenarPdfs;
import br.com.seltebex.tramitacaoprocesso.controller.TipoAssinatura;
import br.com.seltebex.tramitacaoprocesso.controller.assinatura.GuardaDoCaminhoLegado;
import br.com.seltebex.tramitacaoprocesso.controller.assinatura.IdentificacaoPorCertificado;
import br.com.seltebex.tramitacaoprocesso.controller.assinatura.PdfPartesDTO;
import br.com.seltebex.tramitacaoprocesso.controller.assinatura.PdfPartesItensDTO;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.dto.assinatura.AssinaturaCertificadoItensDTO;
import br.com.seltebex.tramitacaoprocesso.dto.assinatura.DadosComunsAssinaturaDTO;
import br.com.seltebex.tramitacaoprocesso.dto.assinatura.PrepararAssinaturaResponseDTO;
import br.com.seltebex.tramitacaoprocesso.model.artigodecretoassinatura.ArtigoDecretoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.brasao.BrasaoModel;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.documento.AnexoAssinaturaWrapper;
import br.com.seltebex.tramitacaoprocesso.model.documento.AnexoWrapper;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.function.Supplier;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PrincipalUtil;
import org.bouncycastle.jce.X509Principal;
import org.springframework.stereotype.Service;

@Service
public class AssinaturaDocumentoControlador extends Assinatura {
    /**
     * Packs the arguments into AssinaturaCertificadoItensDTO, leaving three slots null, and
     * delegates to the legacy certificate path. The signature data lands on documentoAssinatura,
     * and the returned DTO is that method's empty response.
     */
    public PrepararAssinaturaResponseDTO assinar(DocumentoAssinaturaModel documentoAssinatura,
            String certificadoBase64, List<DocumentoAssinaturaModel> assinados, String diretorioArq, BrasaoModel brasao, String url) {
        final AssinaturaCertificadoItensDTO assinaturaCertificadoItens = new AssinaturaCertificadoItensDTO(
                documentoAssinatura, null, certificadoBase64, null, assinados, diretorioArq, brasao, url, null);

        return assinarComCertificadoLegado(assinaturaCertificadoItens);
    }

    /**
     * Assinatura com certificado legado: lê os dados do certificado informado, assina o anexo
     * e concatena a folha de assinaturas ao PDF original.
     */
    public PrepararAssinaturaResponseDTO assinarComCertificadoLegado(AssinaturaCertificadoItensDTO request) {
        // The guard runs before any field of the target is changed, so if it throws, the model is
        // left as it came in.
        GuardaDoCaminhoLegado.exigirCaminhoLegado(
                ((DocumentoAssinaturaModel) request.alvoAssinatura()).getDocumento(),
                ((DocumentoAssinaturaModel) request.alvoAssinatura()).getDocumento()
                        .getAnexoOriginal(request.diretorioArq()));

        Signature sig = null;
        X509Certificate cert = null;
        // Decoding happens outside both try blocks. Malformed Base64 therefore raises
        // IllegalArgumentException, which none of the catches below handle.
        byte[] encodedCert = Base64.getDecoder().decode(request.certificadoBase64());
        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(encodedCert)){
            try {
                // cria o par de chaves
                KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
                SecureRandom secRan = new SecureRandom();
                kpg.initialize(512, secRan);
                KeyPair keyP = kpg.generateKeyPair();

                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                cert = (X509Certificate) certFactory.generateCertificate(inputStream);
                // The algorithm name comes from the certificate, for example SHA256withRSA. If
                // that algorithm cannot be initialised with the generated RSA key, initSign throws
                // InvalidKeyException, which becomes the business exception below.
                sig = Signature.getInstance(cert.getSigAlgName());
                sig.initSign(keyP.getPrivate());

                // assinando o pdf
                final DocumentoAssinaturaModel documentoAssinatura = (DocumentoAssinaturaModel) request.alvoAssinatura();
                // The validity window is copied from the certificate's notAfter and notBefore as
                // Timestamps.
                documentoAssinatura.setFimValidade(new Timestamp(cert.getNotAfter().getTime()));
                documentoAssinatura.setInicioValidade(new Timestamp(cert.getNotBefore().getTime()));
                final X509Principal principal = PrincipalUtil.getSubjectX509Principal(cert);
                final Vector<?> values = principal.getValues(X509Name.CN);
                // Only the first CN of the subject is kept. A subject without a CN makes get(0)
                // throw ArrayIndexOutOfBoundsException, which escapes the catches.
                final String cn = (String) values.get(0);
                documentoAssinatura.setAssinante(cn);
                // The issuer DN is split on ", ", and every CN= component overwrites emissor, so
                // the last one wins. For example, "CN=AC Raiz, O=ICP, C=BR" yields "AC Raiz";
                // replaceAll strips every "CN=" occurrence, not only the prefix.
                for (String value : cert.getIssuerDN().getName().split(", ")) {
                    if (value.startsWith("CN=")) {
                        documentoAssinatura.setEmissor(value.replaceAll("CN=", ""));
                    }
                }

                final String diretorioArq = request.diretorioArq();
                final String anexoDocumento = documentoAssinatura.getDocumento().getAnexo(diretorioArq);
                // The signed bytes are those of the attachment string returned by getAnexo,
                // encoded in the platform default charset, not decoded PDF bytes.
                final byte[] anexoBytes = anexoDocumento.getBytes();
                sig.update(anexoBytes);
                documentoAssinatura.setAssinatura(sig.sign());

                // Unifica os PDFs
                List<DocumentoAssinaturaModel> assinados = (List<DocumentoAssinaturaModel>) request.assinados();
                final String pdfAssinaturas = gerarFolhaAssinatura(documentoAssinatura, assinados, request.brasao(), request.url(), false);
                // The data-URI prefix is stripped because Base64.getDecoder rejects ':' and ';'.
                // For example, "data:application/pdf;base64,XYZ" becomes "XYZ".
                final String pdfOriginal = documentoAssinatura.getDocumento().getAnexoOriginal(diretorioArq).replace("data:application/pdf;base64,", "");

                // The original goes first and the sheet second, so the signature pages come last.
                // The name returned by mesclarDocumentos becomes the document's file name.
                final String nomePdfAssinado = new ConcatenarPdfs().mesclarDocumentos(Arrays.asList(
                        Base64.getDecoder().decode(pdfOriginal),
                        Base64.getDecoder().decode(pdfAssinaturas)), request.diretorioArq());

                documentoAssinatura.getDocumento().setNomeArquivo(nomePdfAssinado);
                documentoAssinatura.getDocumento().setMime("data:application/pdf;base64");
                // hashAnexoAssinado is a version-3, MD5-based UUID of the attachment text, read
                // after the new file name and mime are set; the same text always gives the same
                // UUID.
                documentoAssinatura.setHashAnexoAssinado(UUID.nameUUIDFromBytes(
                        documentoAssinatura.getDocumento().getAnexo(diretorioArq).getBytes()).toString());

            } catch (CertificateException | NoSuchAlgorithmException | InvalidKeyException | SignatureException e) {
                // Any of the four listed checked exceptions is rethrown as this business
                // exception, keeping the cause.
                throw new TramitacaoProcessoBusinessException("Não foi possível assinar o documento com o certificado informado.", e);
            }
        } catch (IOException ioException) {
            // An IOException reaching here is only printed, and execution still reaches the
            // return.
            ioException.printStackTrace();
        }
        // Every normal return gives a new, empty DTO, so callers read the outcome from the mutated
        // alvoAssinatura.
        return new PrepararAssinaturaResponseDTO();
    }

    public DocumentoAssinaturaModel assinarComLogin(SessaoJwt sessaoJwt,
                                                    DocumentoAssinaturaModel documentoAssinatura, List<DocumentoAssinaturaModel> assinados, String diretorioArq, BrasaoModel brasao, String url) {
        // The signer name is resolved from the session's user id, not taken from the model.
        final String user = new ContaControlador().obterNomeUsuario(sessaoJwt.getIdUsuario());
        documentoAssinatura.setAssinante(user);

        // Mesclando PDFs
        final String pdfAssinaturas = gerarFolhaAssinatura(documentoAssinatura, assinados, brasao, url, false);
        // The original attachment is passed as a Supplier, so it is read only when
        // pdfBaseParaCarimbo invokes it.
        final String pdfParaAssinar = pdfBaseParaCarimbo(
                documentoAssinatura.getDocumento(), assinados, diretorioArq,
                () -> documentoAssinatura.getDocumento().getAnexoOriginal(diretorioArq));

        // The validation link is url plus the signature id; for example, "base" and 42 give
        // "base/42". The same id doubles as the visible code.
        final String urlComId = String.format("%s/%s", url, documentoAssinatura.getIdDocumentoAssinatura().toString());
        final String codigo = documentoAssinatura.getIdDocumentoAssinatura().toString();
        // brasao is dereferenced here, so this path needs a non-null brasao even though
        // gerarFolhaAssinatura accepts null.
        final PdfPartesItensDTO partesPdfItens = new PdfPartesItensDTO(
                TipoAssinatura.AVANCADA, user, pdfParaAssinar, pdfAssinaturas, brasao.getImagem(),
                urlComId, codigo);
        final PdfPartesDTO partesPdf = new PdfPartesDTO(documentoAssinatura.getDocumento(), diretorioArq, partesPdfItens,
                descricaoDoDecreto(documentoAssinatura.getArtigoDecretoAssinatura()));
        // The stamped file's name goes to the signature record's nomeArqLocal. Unlike the
        // concatenation paths, the document's own nomeArquivo stays unchanged.
        final String nomePdfAssinado = adicionarCarimboAssinaturaAoArquivo(partesPdf);

        documentoAssinatura.setNomeArqLocal(nomePdfAssinado);
        documentoAssinatura.getDocumento().setMime("data:application/pdf;base64");
        documentoAssinatura.setHashAnexoAssinado(UUID.nameUUIDFromBytes(
                documentoAssinatura.getDocumento().getAnexo(diretorioArq).getBytes()).toString());
        return documentoAssinatura;
    }

    /**
     * Assina com identificação por certificado digital: os dados do assinante são extraídos
     * do certificado informado e o carimbo é aplicado como assinatura qualificada.
     */
    public DocumentoAssinaturaModel assinarComIdentificacaoPorCertificado(
            DocumentoAssinaturaModel documentoAssinatura, String certificadoBase64,
            List<DocumentoAssinaturaModel> assinados, String diretorioArq, BrasaoModel brasao, String url) {

        // Every signer field comes from the certificate reader: the holder's name, the DER bytes
        // stored as the signature, the issuer, and the validity bounds.
        final IdentificacaoPorCertificado.Titular titular = IdentificacaoPorCertificado.ler(certificadoBase64);
        documentoAssinatura.setAssinante(titular.nome());
        documentoAssinatura.setAssinatura(titular.der());
        documentoAssinatura.setEmissor(titular.emissor());
        documentoAssinatura.setInicioValidade(titular.inicioValidade());
        documentoAssinatura.setFimValidade(titular.fimValidade());

        final String pdfAssinaturas = gerarFolhaAssinatura(documentoAssinatura, assinados, brasao, url, false);
        final String pdfParaAssinar = pdfBaseParaCarimbo(
                documentoAssinatura.getDocumento(), assinados, diretorioArq,
                () -> documentoAssinatura.getDocumento().getAnexoOriginal(diretorioArq));

        final String urlComId = String.format("%s/%s", url, documentoAssinatura.getIdDocumentoAssinatura().toString());
        final String codigo = documentoAssinatura.getIdDocumentoAssinatura().toString();
        // QUALIFICADA items take the certificate Base64 where the login path passes the user name,
        // and they add the holder's name as an extra trailing argument.
        final PdfPartesItensDTO partesPdfItens = new PdfPartesItensDTO(
                TipoAssinatura.QUALIFICADA, certificadoBase64, pdfParaAssinar, pdfAssinaturas,
                brasao.getImagem(), urlComId, codigo, titular.nome());
        final PdfPartesDTO partesPdf = new PdfPartesDTO(documentoAssinatura.getDocumento(), diretorioArq, partesPdfItens,
                descricaoDoDecreto(documentoAssinatura.getArtigoDecretoAssinatura()));
        // Within this class, only this path sets a reason on the stamp parts.
        partesPdf.setRazao("Assinatura com identificação por certificado digital pelo sistema eProcessos.");
        final String nomePdfAssinado = adicionarCarimboAssinaturaAoArquivo(partesPdf);

        documentoAssinatura.setNomeArqLocal(nomePdfAssinado);
        documentoAssinatura.getDocumento().setMime("data:application/pdf;base64");
        documentoAssinatura.setHashAnexoAssinado(UUID.nameUUIDFromBytes(
                documentoAssinatura.getDocumento().getAnexo(diretorioArq).getBytes()).toString());
        return documentoAssinatura;
    }

    /**
     * Assina um documento com assinatura avançada em nome de um assinante externo, sem login.
     */
    public DocumentoAssinaturaModel assinarAvancadoSemLogin(
            DocumentoAssinaturaModel documentoAssinatura, List<DocumentoAssinaturaModel> assinados,
            String diretorioArq, BrasaoModel brasao, String url, Boolean assinaturaAvancada,
            String nomeAssinanteExterno) {

        // The external signer's name is used as given, with no account lookup.
        final String user = nomeAssinanteExterno;
        documentoAssinatura.setAssinante(user);

        // Only this path forwards assinaturaAvancada to the sheet description; every other path
        // passes false.
        final String pdfAssinaturas = gerarFolhaAssinatura(documentoAssinatura, assinados, brasao, url,
                assinaturaAvancada);
        // A fixed legal reference string stands in for descricaoDoDecreto here, and the signature
        // id serves as the code.
        final DadosComunsAssinaturaDTO dadosComuns = new DadosComunsAssinaturaDTO(user, url,
                documentoAssinatura.getIdDocumentoAssinatura().toString(), "Lei nº 14.063/2020", brasao.getImagem(),
                pdfAssinaturas, diretorioArq);
        // prepararPdfAssinado rebuilds the same AVANCADA parts that assinarComLogin assembles
        // inline, taking its values from the common-data DTO.
        final PdfPartesDTO partesPdf = prepararPdfAssinado(documentoAssinatura.getDocumento(), assinados, dadosComuns,
                () -> documentoAssinatura.getDocumento().getAnexoOriginal(diretorioArq));
        final String nomePdfAssinado = adicionarCarimboAssinaturaAoArquivo(partesPdf);

        documentoAssinatura.setNomeArqLocal(nomePdfAssinado);
        documentoAssinatura.getDocumento().setMime("data:application/pdf;base64");
        documentoAssinatura.setHashAnexoAssinado(UUID.nameUUIDFromBytes(
                documentoAssinatura.getDocumento().getAnexo(diretorioArq).getBytes()).toString());
        return documentoAssinatura;
    }


    /**
     * Regenerates the signed output of a replaced document without signing anew. It concatenates
     * the sheet of all signatures after the original PDF, as the legacy certificate path does.
     */
    public DocumentoAssinaturaModel gerarArquivosAssinadosDocumentoSubstituido(DocumentoAssinaturaModel documentoAssinatura,
                                                                               List<DocumentoAssinaturaModel> assinados,
                                                                               String diretorioArq,
                                                                               BrasaoModel brasao,
                                                                               String url) {
        GuardaDoCaminhoLegado.exigirCaminhoLegado(
                documentoAssinatura.getDocumento(),
                documentoAssinatura.getDocumento().getAnexoOriginal(diretorioArq));
        // Unifica os PDFs
        final String pdfAssinaturas = gerarFolhaAssinatura(documentoAssinatura, assinados, brasao, url, false);
        // replaceAll takes a regex, but this prefix has no metacharacters, so it acts like the
        // literal replace in the legacy path.
        final String pdfOriginal = documentoAssinatura.getDocumento().getAnexoOriginal(diretorioArq)
                .replaceAll("data:application/pdf;base64,", "");
        final String nomePdfAssinado = new ConcatenarPdfs().mesclarDocumentos(Arrays.asList(
                Base64.getDecoder().decode(pdfOriginal),
                Base64.getDecoder().decode(pdfAssinaturas)), diretorioArq);
        documentoAssinatura.getDocumento().setNomeArquivo(nomePdfAssinado);
        // The stamping paths set nomeArqLocal, and it is cleared here; the merged file's name goes
        // onto the document instead.
        documentoAssinatura.setNomeArqLocal(null);
        documentoAssinatura.getDocumento().setMime("data:application/pdf;base64");
        documentoAssinatura.setHashAnexoAssinado(UUID.nameUUIDFromBytes(
                documentoAssinatura.getDocumento().getAnexo(diretorioArq).getBytes()).toString());
        return documentoAssinatura;
    }

    /**
     * Builds report rows from every earlier signature in list order and appends the current one
     * last, so an empty list gives a one-row sheet. Decree articles of earlier signatures only are
     * collected into a set, with nulls skipped, for getDescricao. The result is a Base64 string,
     * which callers decode.
     */
    public String gerarFolhaAssinatura(DocumentoAssinaturaModel documentoAssinatura,
                                       List<DocumentoAssinaturaModel> assinados, BrasaoModel brasao, String url,
                                       Boolean assinaturaAvancada) {
        final List<AssinaturaVO> assinaturas = new ArrayList<>();
        final Set<ArtigoDecretoAssinaturaModel> decretos = new HashSet<>();
        for (DocumentoAssinaturaModel assinado : assinados) {
            final AssinaturaVO assinatura = new AssinaturaVO(assinado);
            assinaturas.add(assinatura);
            if (assinado.getArtigoDecretoAssinatura() != null) {
                decretos.add(assinado.getArtigoDecretoAssinatura());
            }
        }
        final AssinaturaVO assinaturaAtual = new AssinaturaVO(documentoAssinatura);
        assinaturas.add(assinaturaAtual);
        final HashMap<String, Object> parameters = new HashMap<>();
        // For example, codigo 15 and exercicio 7 give "15/7".
        parameters.put("numeroDocumento", documentoAssinatura.getDocumento().getCodigo() + "/"
                + documentoAssinatura.getDocumento().getExercicio());
        parameters.put("nomeDocumento", documentoAssinatura.getDocumento().getNome());
        parameters.put("situacaoDocumento", documentoAssinatura.getDocumento().getSituacao().getDescricao());
        // A new SimpleDateFormat is created on each call, since that class is not thread-safe and
        // this service is a shared Spring bean.
        parameters.put("dataDocumento", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
                .format(documentoAssinatura.getDocumento().getDataCriacao()));
        parameters.put("url", url + "/" + documentoAssinatura.getIdDocumentoAssinatura());
        String descricao = getDescricao(decretos, url, documentoAssinatura.getIdDocumentoAssinatura(),
                assinaturaAvancada);
        parameters.put("descricao", descricao);
        // This mutates the caller's brasao so that the header and watermark print. A null brasao
        // passes straight through to gerarJasperPDF.
        if (brasao != null) {
            brasao.setImpressaoCabecalho(SimNao.S);
            brasao.setImpressaoMarcaDagua(SimNao.S);
        }
        return gerarJasperPDF(parameters, assinaturas, brasao, "FolhaAssinaturaDocumento.jasper");
    }

    /**
     * Builds the base PDF through pdfBaseParaCarimbo and takes the link and code from
     * dados.getCodigo(), e.g. url "base" and code 42 give "base/42". The decree text comes from
     * dados.getDecreto().
     */
    private PdfPartesDTO prepararPdfAssinado(AnexoWrapper docOuAnexo, List<? extends AnexoAssinaturaWrapper> assinados,
                                             DadosComunsAssinaturaDTO dados,
                                             Supplier<String> getAnexoOriginal) {
        String pdfParaAssinar = pdfBaseParaCarimbo(docOuAnexo, assinados,
                dados.getDiretorioArquivo(), getAnexoOriginal);
        final String urlComId = String.format("%s/%s", dados.getUrl(), dados.getCodigo());
        PdfPartesItensDTO partesPdfItens = new PdfPartesItensDTO(
                TipoAssinatura.AVANCADA, dados.getUser(), pdfParaAssinar, dados.getBase64FolhaAssinatura(),
                dados.getBrasao(), urlComId, dados.getCodigo());
        return new PdfPartesDTO(docOuAnexo, dados.getDiretorioArquivo(), partesPdfItens, dados.getDecreto());
    }
}
