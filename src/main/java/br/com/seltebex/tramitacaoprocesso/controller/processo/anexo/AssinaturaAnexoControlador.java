/*
 * Signs process attachments and writes the signed PDF by one of several routes, which the caller
 * picks with the two static predicates. The certificate route appends a generated signature sheet
 * to the original PDF. The login route and the certificate-identification route both stamp the
 * file through the inherited adicionarCarimboAssinaturaAoArquivo helper, and
 * gerarArquivosAssinadosAnexoSubstituido only appends the sheet. Each route fills the
 * ProcessoAnexoAssinaturaModel it receives with signer data, the stored file name, the MIME prefix
 * and a UUID derived from the signed content, then returns that same object. gerarFolhaAssinatura
 * renders the sheet from every earlier signature plus the current one.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.anexo;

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
import br.com.seltebex.tramitacaoprocesso.controller.documento.NivelPAdES;
import br.com.seltebex.tramitacaoprocesso.model.artigodecretoassinatura.ArtigoDecretoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.brasao.BrasaoModel;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;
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

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PrincipalUtil;
import org.bouncycastle.jce.X509Principal;
import org.springframework.stereotype.Service;

@Service
public class AssinaturaAnexoControlador extends Assinatura {

    /**
     * Indica se o {@code anexo} deve ser assinado pelo fluxo qualificado (PAdES) em vez do fluxo
     * antigo com folha de assinaturas concatenada. Anexos sem nível PAdES ou com
     * {@link NivelPAdES#N} seguem pelo fluxo antigo.
     */
    public static boolean usarFluxoQualificado(ProcessoAnexoModel anexo) {
        // Worked cases: a null anexo gives false, a null nivelPades gives false, NivelPAdES.N
        // gives false, and any other level gives true.
        return anexo != null && anexo.getNivelPades() != null && !NivelPAdES.N.equals(anexo.getNivelPades());
    }

    /**
     * Preconditions are that the attachment is not on the qualified route (otherwise it throws)
     * and carries no embedded signature. certificadoAssinatura must be a Base64-encoded X.509
     * certificate, and the returned object is the same assinatProcessoAnexo passed in, now filled.
     */
    public ProcessoAnexoAssinaturaModel assinar(
            ProcessoAnexoAssinaturaModel assinatProcessoAnexo,
            ProcessoModel processoModel,
            ProcessoRequerenteModel processoRequerenteModel,
            ProcessoAnexoModel anexoFiltro,
            String certificadoAssinatura,
            String urlAssinaturaDigital,
            List<ProcessoAnexoAssinaturaModel> assinaturas,
            final String diretorioArq, BrasaoModel brasao) {

        // Anexo PAdES não pode receber a folha de assinaturas concatenada deste caminho.
        if (usarFluxoQualificado(anexoFiltro)) {
            // Thrown before the attachment is read, so a PAdES attachment never reaches the
            // concatenation below.
            throw new TramitacaoProcessoBusinessException("Este documento usa assinatura digital PAdES e não pode ser assinado pelo caminho antigo, que anexaria uma folha de assinaturas e invalidaria a assinatura. Atualize a tela e assine novamente.");
        }

        // Recusa anexo que já possua assinatura embarcada.
        GuardaDoCaminhoLegado.exigirSemAssinaturaPreexistente(anexoFiltro.getAnexo(diretorioArq));

        Signature sig = null;
        X509Certificate cert = null;
        // An invalid Base64 string makes decode throw IllegalArgumentException, which none of the
        // catch blocks below handle, so it propagates as is.
        byte[] encodedCert = Base64.getDecoder().decode(certificadoAssinatura);

        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(encodedCert);) {
            // Gerando um par de chaves para a assinatura digital
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");

            //PRNG -- (Pseudo Random Number Generator)
            final SecureRandom secRan = new SecureRandom();
            kpg.initialize(512, secRan);// 512 é o tamanho da chave em bits e poderia ser outro tamanho

            KeyPair keyP = kpg.generateKeyPair();
            CertificateFactory certFactory;

            // Gera certificado X509
            certFactory = CertificateFactory.getInstance("X.509");

            // extrai informações do certificado
            cert = (X509Certificate) certFactory.generateCertificate(inputStream);

            // Assinatura com o algoritmo do certificado
            sig = Signature.getInstance(cert.getSigAlgName());

            // obtendo um objeto da classe PrivateKey a partir da chave do par de chaves gerado pela classe KeyPair
            sig.initSign(keyP.getPrivate());

            // Setando Fim de Validade da Assinatura
            assinatProcessoAnexo.setFimValidade(new Timestamp(cert.getNotAfter().getTime()));

            // Setando Inicio Validade da Assinatura
            assinatProcessoAnexo.setInicioValidade(new Timestamp(cert.getNotBefore().getTime()));

            // Setando Assinador
            X509Principal principal = PrincipalUtil.getSubjectX509Principal(cert);
            // When the subject holds several CN attributes, only the first one becomes the signer
            // name.
            Vector<?> values = principal.getValues(X509Name.CN);
            String cn = (String) values.get(0);
            assinatProcessoAnexo.setAssinador(cn);

            // Setando Emissor
            String assuntoCert = cert.getIssuerDN().getName();

            // The issuer name is split on ", " and every part starting with "CN=" overwrites the
            // emitter, so with several CN parts the last one wins. For example, "CN=AC X, O=Y,
            // C=BR" yields the emitter "AC X".
            for(String x:assuntoCert.split(", ")) {
                if (x.startsWith("CN=")) {
                    assinatProcessoAnexo.setEmissor(x.replaceAll("CN=", ""));
                }
            }

            sig.update(anexoFiltro.getAnexo(diretorioArq).getBytes());

            // Realizando a assinatura
            assinatProcessoAnexo.setAssinatura(sig.sign());
            // Runs after the signer, emitter, validity and signature fields are set, so the
            // current signature's row on the sheet shows them.
            String pdfAssinaturas = gerarFolhaAssinatura(
                    processoModel, processoRequerenteModel, assinatProcessoAnexo
                    , assinaturas, urlAssinaturaDigital, brasao
            );

            // Mescla as assinaturas com o arquivo antigo
            String pdfOriginal = anexoFiltro.getAnexo(diretorioArq).replaceAll("data:application/pdf;base64,", "");
            // The data-URI prefix is stripped before decoding, and the original comes first in the
            // list, so the sheet pages follow the document pages.
            List<byte[]> arquivos = Arrays.asList(
                    Base64.getDecoder().decode(pdfOriginal),
                    Base64.getDecoder().decode(pdfAssinaturas));
            // The returned name of the merged file is stored as nomeArqLocal, and the hash below
            // is taken from getAnexoAssinado afterwards.
            String nomePdfAssinado = new ConcatenarPdfs().mesclarDocumentos(arquivos, diretorioArq);
            assinatProcessoAnexo.setNomeArqLocal(nomePdfAssinado);
            assinatProcessoAnexo.setMime("data:application/pdf;base64");
            // nameUUIDFromBytes yields a name-based (type 3) UUID, so identical signed content
            // always produces the identical string.
            assinatProcessoAnexo.setHashAnexoAssinado(UUID.nameUUIDFromBytes(
                    assinatProcessoAnexo.getAnexoAssinado(diretorioArq).getBytes()
            ).toString());
        } catch (CertificateException | NoSuchAlgorithmException | InvalidKeyException | SignatureException e) {
            e.printStackTrace();
            // Certificate, algorithm, key and signature failures all collapse into one business
            // message, and the stack trace goes to standard error.
            throw new TramitacaoProcessoBusinessException("Não foi possível assinar o documento com o certificado informado.");
        } catch (IOException e) {
            e.printStackTrace();
            throw new TramitacaoProcessoBusinessException("Não foi possível assinar o documento com o certificado informado.");
        }

        return assinatProcessoAnexo;
    }

    /**
     * Login route: the signer name comes from the account of the JWT user and no certificate
     * fields are filled. The stamp is typed AVANCADA. Unlike assinar, no PAdES or
     * embedded-signature check runs here.
     */
    public ProcessoAnexoAssinaturaModel assinarComLogin(SessaoJwt sessaoJwt,
            ProcessoModel processoModel,
            ProcessoRequerenteModel processoRequerenteModel,
            ProcessoAnexoAssinaturaModel anexoAssinatura,
            List<ProcessoAnexoAssinaturaModel> assinaturas,
            String url,
            ProcessoAnexoModel anexoFiltro,
            final String diretorioArq,
            BrasaoModel brasao) {
        // The account controller is created directly with new rather than injected, and the
        // looked-up name is reused both as assinador and inside the stamp items.
        String user = new ContaControlador().obterNomeUsuario(sessaoJwt.getIdUsuario());
        anexoAssinatura.setAssinador(user);
        String pdfAssinaturas = gerarFolhaAssinatura(
                processoModel, processoRequerenteModel, anexoAssinatura
                , assinaturas, url, brasao
        );

        // The inherited helper picks the base PDF from the attachment and the earlier signatures.
        // The lambda defers reading the original file until the helper calls it.
        String pdfParaAssinar = pdfBaseParaCarimbo(anexoAssinatura.getAnexo(), assinaturas, diretorioArq,
                () -> anexoAssinatura.getAnexo().getAnexo(diretorioArq));
        // The id must already be set, or toString throws NullPointerException. A url "v" and id
        // "abc" give "v/abc", and the bare id doubles as the verification code.
        String urlComId = String.format("%s/%s", url, anexoAssinatura.getIdProcessoAnexoAssinatura().toString());
        String codigo = anexoAssinatura.getIdProcessoAnexoAssinatura().toString();
        // brasao must be non-null here because getImagem is called on it, whereas
        // gerarFolhaAssinatura itself tolerates a null brasao.
        PdfPartesItensDTO partesPdfItens =
                new PdfPartesItensDTO(TipoAssinatura.AVANCADA, user, pdfParaAssinar, pdfAssinaturas, brasao.getImagem(), urlComId, codigo);
        PdfPartesDTO partesPdf =
                new PdfPartesDTO(anexoAssinatura.getAnexo(), diretorioArq, partesPdfItens, descricaoDoDecreto(anexoAssinatura.getArtigoDecretoAssinatura()));

        // Returns the name of the stamped file, which the following steps store and then read back
        // through getAnexoAssinado for the hash.
        String nomePdfAssinado = adicionarCarimboAssinaturaAoArquivo(partesPdf);
        anexoAssinatura.setNomeArqLocal(nomePdfAssinado);
        anexoAssinatura.setMime("data:application/pdf;base64");
        anexoAssinatura.setHashAnexoAssinado(
                UUID.nameUUIDFromBytes(
                        anexoAssinatura.getAnexoAssinado(diretorioArq).getBytes()
                ).toString()
        );
        return anexoAssinatura;
    }

    /**
     * Indica se a assinatura deve usar o fluxo por identificação por certificado: somente sem
     * login, quando solicitado e quando o anexo segue o fluxo qualificado
     * ({@link #usarFluxoQualificado(ProcessoAnexoModel)}).
     */
    public static boolean usarIdentificacaoPorCertificado(
            ProcessoAnexoModel anexoFiltro, boolean assinaturaComLogin, Boolean assinarComCertificado) {
        // Worked cases: login true gives false whatever the flag; login false with a null or FALSE
        // flag gives false; login false, TRUE and a qualified attachment gives true.
        return !assinaturaComLogin
                && Boolean.TRUE.equals(assinarComCertificado)
                && usarFluxoQualificado(anexoFiltro);
    }

    /**
     * Assina pelo fluxo qualificado identificando o assinante a partir dos dados do certificado
     * informado e aplica o carimbo de assinatura ao arquivo.
     */
    public ProcessoAnexoAssinaturaModel assinarComIdentificacaoPorCertificado(
            ProcessoModel processoModel,
            ProcessoRequerenteModel processoRequerenteModel,
            ProcessoAnexoAssinaturaModel anexoAssinatura,
            List<ProcessoAnexoAssinaturaModel> assinaturas,
            String url,
            ProcessoAnexoModel anexoFiltro,
            String certificadoAssinatura,
            final String diretorioArq,
            BrasaoModel brasao) {

        // Dados do assinante extraídos do certificado
        IdentificacaoPorCertificado.Titular titular =
                IdentificacaoPorCertificado.ler(certificadoAssinatura);
        // Signer name, emitter and validity come from the certificate parsed by
        // IdentificacaoPorCertificado.ler, and the assinatura field receives titular.der(). All of
        // this is set before the sheet is generated so the current row shows these values.
        anexoAssinatura.setAssinador(titular.nome());
        anexoAssinatura.setAssinatura(titular.der());
        anexoAssinatura.setEmissor(titular.emissor());
        anexoAssinatura.setInicioValidade(titular.inicioValidade());
        anexoAssinatura.setFimValidade(titular.fimValidade());

        String pdfAssinaturas = gerarFolhaAssinatura(
                processoModel, processoRequerenteModel, anexoAssinatura
                , assinaturas, url, brasao
        );

        String pdfParaAssinar = pdfBaseParaCarimbo(anexoAssinatura.getAnexo(), assinaturas, diretorioArq,
                () -> anexoAssinatura.getAnexo().getAnexo(diretorioArq));
        String urlComId = String.format("%s/%s", url, anexoAssinatura.getIdProcessoAnexoAssinatura().toString());
        String codigo = anexoAssinatura.getIdProcessoAnexoAssinatura().toString();
        // Typed QUALIFICADA, this passes the certificate string where the login route passes the
        // user name, and adds the holder name as a further argument.
        PdfPartesItensDTO partesPdfItens =
                new PdfPartesItensDTO(
                        TipoAssinatura.QUALIFICADA,
                        certificadoAssinatura,
                        pdfParaAssinar,
                        pdfAssinaturas,
                        brasao.getImagem(),
                        urlComId, codigo,
                        titular.nome()
                );
        PdfPartesDTO partesPdf =
                new PdfPartesDTO(anexoAssinatura.getAnexo(), diretorioArq, partesPdfItens, descricaoDoDecreto(anexoAssinatura.getArtigoDecretoAssinatura()));
        // The reason is set on the DTO after construction and must come before the stamping call
        // to take effect there.
        partesPdf.setRazao("Assinatura com identificação por certificado digital pelo sistema eProcessos.");

        String nomePdfAssinado = adicionarCarimboAssinaturaAoArquivo(partesPdf);
        anexoAssinatura.setNomeArqLocal(nomePdfAssinado);
        anexoAssinatura.setMime("data:application/pdf;base64");
        anexoAssinatura.setHashAnexoAssinado(
                UUID.nameUUIDFromBytes(
                        anexoAssinatura.getAnexoAssinado(diretorioArq).getBytes()
                ).toString()
        );
        return anexoAssinatura;
    }

    /**
     * Gera a folha de assinaturas e a concatena ao anexo original, sem carimbo de assinatura.
     */
    public ProcessoAnexoAssinaturaModel gerarArquivosAssinadosAnexoSubstituido(
            ProcessoModel processoModel,
            ProcessoRequerenteModel processoRequerenteModel,
            ProcessoAnexoAssinaturaModel anexoAssinatura,
            List<ProcessoAnexoAssinaturaModel> assinaturas,
            String url,
            ProcessoAnexoModel anexoFiltro,
            final String diretorioArq,
            BrasaoModel brasao) {
        // Recusa anexo que já possua assinatura embarcada.
        GuardaDoCaminhoLegado.exigirSemAssinaturaPreexistente(anexoFiltro.getAnexo(diretorioArq));
        // This route checks only for an embedded signature, not for the PAdES level, and the sheet
        // is appended exactly as in assinar without generating any signature value.
        String pdfAssinaturas = gerarFolhaAssinatura(
                processoModel, processoRequerenteModel, anexoAssinatura
                , assinaturas, url, brasao
        );

        // Mescla as assinaturas com o arquivo original.
        String pdfOriginal = anexoFiltro.getAnexo(diretorioArq).replaceAll("data:application/pdf;base64,", "");
        List<byte[]> arquivos = Arrays.asList(
                Base64.getDecoder().decode(pdfOriginal),
                Base64.getDecoder().decode(pdfAssinaturas));
        String nomePdfAssinado = new ConcatenarPdfs().mesclarDocumentos(arquivos, diretorioArq);
        anexoAssinatura.setNomeArqLocal(nomePdfAssinado);
        anexoAssinatura.setMime("data:application/pdf;base64");
        anexoAssinatura.setHashAnexoAssinado(UUID.nameUUIDFromBytes(
                anexoAssinatura.getAnexoAssinado(diretorioArq).getBytes()
        ).toString());
        return anexoAssinatura;
    }

    /**
     * Returns the sheet as a Base64 PDF string, which callers decode or pass on. Rows follow the
     * order of the list, with the current signature added last.
     */
    public String gerarFolhaAssinatura(final ProcessoModel processoModel, final ProcessoRequerenteModel processoRequerenteModel
            , final ProcessoAnexoAssinaturaModel anexoAssinatura, final List<ProcessoAnexoAssinaturaModel> assinaturas
            , String url, BrasaoModel brasao
    ) {
        List<AssinaturaVO> assinaturasAnexo = new ArrayList<>();
        // The set keeps a decree shared by several signers from being listed twice, as far as the
        // model's equality allows.
        Set<ArtigoDecretoAssinaturaModel> decretoAssinaturas = new HashSet<>();
        for (ProcessoAnexoAssinaturaModel pa: assinaturas) {
            AssinaturaVO assinaturasAnteriores = new AssinaturaVO(pa);
            assinaturasAnexo.add(assinaturasAnteriores);
            if (pa.getArtigoDecretoAssinatura() != null) {
                decretoAssinaturas.add(pa.getArtigoDecretoAssinatura());
            }
        }
        AssinaturaVO assinaturaAtual = new AssinaturaVO(anexoAssinatura);
        assinaturasAnexo.add(assinaturaAtual);

        if (anexoAssinatura.getArtigoDecretoAssinatura() != null) {
            decretoAssinaturas.add(anexoAssinatura.getArtigoDecretoAssinatura());
        }

        HashMap<String, Object> parameters = new HashMap<>();

        String contatoReq = "";

        // The requester name is chosen by precedence: the request location name, then a non-blank
        // requester name, otherwise an empty string, always in upper case.
        if (processoModel.getLocalRequisicao() != null) {
            parameters.put("nomeReq", processoModel.getLocalRequisicao().getNome().toUpperCase());
            contatoReq = processoModel.getLocalRequisicao().getNome().toUpperCase();
        } else {
            if (processoRequerenteModel != null && processoRequerenteModel.getNome() != null
                    && !processoRequerenteModel.getNome().isEmpty() && !processoRequerenteModel.getNome().isBlank()) {
                parameters.put("nomeReq", processoRequerenteModel.getNome().toUpperCase());
                contatoReq = processoRequerenteModel.getNome().toUpperCase();
            } else {
                parameters.put("nomeReq", "");
                contatoReq = "";
            }
        }

        // Phone, mobile and email are appended in that order, so a name of ANA with phone 111 and
        // mobile 222 gives "ANA - Tel:111 - Cel:222". Without a name, the text starts with " - ".
        if (processoModel.getTelefoneProcesso() != null) {
            contatoReq = contatoReq + " - Tel:" + processoModel.getTelefoneProcesso();
        }

        if (processoModel.getCelularProcesso() != null) {
            contatoReq = contatoReq + " - Cel:" + processoModel.getCelularProcesso();
        }

        if (processoModel.getEmailProcesso() != null) {
            contatoReq = contatoReq + " - " + processoModel.getEmailProcesso();
        }

        // A codigo of 15 and an exercicio of 9 give "15/9". TipoProcesso and situacao are
        // dereferenced without null checks, so both are required.
        parameters.put("numeroProcesso", processoModel.getCodigo() + "/" + processoModel.getExercicio());
        parameters.put("assuntoProcesso", processoModel.getTipoProcesso().getTipoProcesso());
        parameters.put("descricaoProcesso", processoModel.getDescricaoProcesso());
        parameters.put("situacaoProcesso", processoModel.getSituacao().getDescricao());
        parameters.put("contatoReq", contatoReq);

        if (processoRequerenteModel != null && processoRequerenteModel.getCpfCnpj() != null) {
            parameters.put("documentoReq", processoRequerenteModel.getCpfCnpj());
        }

        // The creation date must be non-null and is formatted as day/month/year with 24-hour time.
        parameters.put("dataProcesso", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(processoModel.getDataCriacao()));
        parameters.put("url", url + "/" + anexoAssinatura.getIdProcessoAnexoAssinatura());

        // The inherited getDescricao turns the collected decrees into the sheet's description
        // text, with the final argument passed as false.
        String descricao = getDescricao(decretoAssinaturas, url, anexoAssinatura.getIdProcessoAnexoAssinatura(), false);
        parameters.put("descricao", descricao);

        // Mutates the caller's brasao in place, turning on both header printing and the watermark
        // before rendering.
        if (brasao != null) {
            brasao.setImpressaoCabecalho(SimNao.S);
            brasao.setImpressaoMarcaDagua(SimNao.S);
        }
        // The FolhaAssinaturaAnexo.jasper template receives the parameter map as report parameters
        // and the signature rows as its data.
        return gerarJasperPDF(
                parameters
                ,  assinaturasAnexo
                , brasao
                , "FolhaAssinaturaAnexo.jasper");
    }
}
