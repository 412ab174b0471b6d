/*
 * Finishes qualified signatures whose signed attributes were prepared earlier. For each request it
 * finds the stored pending signature and checks the client's raw signature against the holder
 * certificate. It then reserves the pending record, builds the CMS, injects it into the partially
 * prepared PDF, writes the signed file and passes its name and a content hash to the gateway. The
 * gateway decides where pending records come from and where results are recorded, so the same flow
 * serves different targets. Verification runs before reservation, and reservation runs before any
 * file is written, so only a call for which reservation succeeds produces a signed PDF.
 */
package br.com.seltebex.tramitacaoprocesso.controller.assinatura;

import br.com.seltebex.tramitacaoprocesso.dto.assinatura.FinalizarAssinaturaRequestDTO;
import br.com.seltebex.tramitacaoprocesso.model.assinatura.AssinaturaPendenteModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssinaturaQualificadaFinalizacaoControlador {

    private static final Logger log =
            LoggerFactory.getLogger(AssinaturaQualificadaFinalizacaoControlador.class);

    /**
     * Supplies the file directory, pending-record lookup, reservation and completion; it is the
     * only state this class holds.
     */
    private final FinalizacaoGateway gateway;

    /**
     * Items run in list order and a business exception from any item propagates at once, so
     * earlier items stay finalized and later ones are not attempted. The success message is added
     * only after every item completes; a null or empty list returns a warning instead.
     */
    public EsMensagens finalizar(final List<FinalizarAssinaturaRequestDTO> itens) {
        final EsMensagens esMensagens = new EsMensagens();

        if (itens == null || itens.isEmpty()) {
            esMensagens.adicionarNovoAviso("Nenhuma assinatura informada para finalizacao.");
            return esMensagens;
        }

        for (final FinalizarAssinaturaRequestDTO item : itens) {
            finalizarItem(item);
        }

        esMensagens.adicionarNovoSucessoInsercao();
        return esMensagens;
    }

    /**
     * Resolution, decoding and verification all happen before reservation, so a request that fails
     * any of them leaves the pending record available for a retry.
     */
    private void finalizarItem(final FinalizarAssinaturaRequestDTO item) {
        final AssinaturaPendenteModel pendencia = resolverPendencia(item)
                .orElseThrow(() -> new TramitacaoProcessoBusinessException(
                        "Nao ha assinatura pendente para este documento. "
                            + "Inicie a assinatura novamente."));

        final byte[] assinatura = decodificarAssinatura(item.assinaturaBase64());
        final X509Certificate certificado = AssinaturaIncrementalControlador.decodificarCertificado(
                pendencia.getCertificadoTitular());

        // Checks the signature over the exact signedAttrs bytes stored at preparation, so a client
        // that signed with another key or altered data is refused here.
        validarConsistencia(certificado, pendencia.getSignedAttrs(), assinatura);

        // False means another call has already concluded this record; throwing stops a second
        // signed PDF from being produced.
        if (!gateway.reservarParaFinalizacao(pendencia)) {
            throw new TramitacaoProcessoBusinessException(
                    "Esta assinatura ja foi finalizada. "
                        + "Inicie a assinatura novamente se necessario.");
        }

        final List<X509Certificate> cadeia = AssinaturaIncrementalControlador.decodificarCadeia(
                pendencia.getCadeiaBase64());
        // Receives the same signedAttrs and signature bytes that were just verified, so the CMS
        // carries exactly what the signature covers.
        final byte[] cms = AssinaturaIncrementalControlador.montarCms(certificado, cadeia,
                pendencia.getSignedAttrs(), assinatura);
        final byte[] pdfParcial = lerPdfParcial(pendencia);
        final byte[] pdfAssinado = InjetorDeCms.injetar(pdfParcial, cms);
        String nomeArqAssinado = gravarPdfAssinado(pdfAssinado);
        // The hash is taken from the final signed bytes, after injection, so it identifies the
        // stored file rather than the partial one.
        String hashAnexoAssinado = calcularHashAnexoAssinado(pdfAssinado);

        gateway.concluir(pendencia, nomeArqAssinado, hashAnexoAssinado);
    }

    /**
     * When both ids are present the pending-signature id wins. With neither id it throws instead
     * of returning empty, so the caller's "no pending signature" message appears only when an id
     * was given but nothing matched.
     */
    private Optional<AssinaturaPendenteModel> resolverPendencia(
            final FinalizarAssinaturaRequestDTO item
    ) {
        if (item.idAssinaturaPendente() != null) {
            return gateway.buscarPendentePorId(item.idAssinaturaPendente());
        }
        if (item.idDocumentoAssinatura() != null) {
            return gateway.buscarPendentePorDocumento(item.idDocumentoAssinatura());
        }
        throw new TramitacaoProcessoBusinessException(
                "Assinatura pendente nao identificada para finalizacao.");
    }

    /**
     * Wraps the signed PDF in a base64 data URL and derives a name-based (type 3, MD5) UUID from
     * its bytes, so identical PDFs always give the same string. getBytes uses the default charset,
     * but the data URL is pure ASCII, so the result does not depend on the platform.
     */
    private static String calcularHashAnexoAssinado(byte[] pdfAssinado) {
        String anexoDataUrl = "data:application/pdf;base64," + Base64.getEncoder()
                .encodeToString(pdfAssinado);
        return UUID.nameUUIDFromBytes(anexoDataUrl.getBytes()).toString();
    }

    /**
     * Uses the basic Base64 decoder, which rejects line breaks and characters outside the standard
     * alphabet. Such input becomes a business error rather than an IllegalArgumentException.
     */
    private static byte[] decodificarAssinatura(
            final String assinaturaBase64
    ) {
        if (assinaturaBase64 == null || assinaturaBase64.isBlank()) {
            throw new TramitacaoProcessoBusinessException(
                    "Assinatura nao informada para finalizacao.");
        }
        try {
            return Base64.getDecoder().decode(assinaturaBase64);
        } catch (IllegalArgumentException e) {
            throw new TramitacaoProcessoBusinessException(
                    "A assinatura informada nao esta em um formato valido.", e);
        }
    }

    /**
     * The algorithm is chosen from the certificate by algoritmoDeAssinaturaPara. Any
     * GeneralSecurityException (unknown algorithm, unusable key, malformed signature) is logged
     * and treated as a mismatch, so the client always sees the same message.
     */
    private static void validarConsistencia(
            final X509Certificate certificado,
            final byte[] signedAttrs,
            final byte[] assinatura
    ) {
        boolean confere;
        try {
            final Signature verificador = Signature.getInstance(
                    AssinaturaIncrementalControlador.algoritmoDeAssinaturaPara(certificado));
            verificador.initVerify(certificado.getPublicKey());
            verificador.update(signedAttrs);
            confere = verificador.verify(assinatura);
        } catch (GeneralSecurityException e) {
            log.warn("Falha ao verificar a assinatura recebida do titular.", e);
            confere = false;
        }
        if (!confere) {
            throw new TramitacaoProcessoBusinessException(
                    "A assinatura recebida nao corresponde ao certificado informado no inicio "
                            + "do processo. Refaca a assinatura utilizando o mesmo certificado.");
        }
    }

    /**
     * Resolves the stored partial-PDF name against the gateway directory; a missing or unreadable
     * file becomes a business error asking to restart.
     */
    private byte[] lerPdfParcial(
            final AssinaturaPendenteModel pendencia
    ) {
        try {
            return Files.readAllBytes(Paths.get(
                    gateway.diretorioDeArquivos(), pendencia.getNomeArqPdfParcial()));
        } catch (IOException e) {
            throw new TramitacaoProcessoBusinessException(
                    "O documento preparado para assinatura nao foi encontrado. "
                            + "Inicie a assinatura novamente.", e);
        }
    }

    /**
     * Returns the file name chosen by gravarPdf, which is what the gateway later records as the
     * signed file.
     */
    private String gravarPdfAssinado(
            final byte[] pdfAssinado
    ) {
        try {
            return AssinaturaIncrementalControlador.gravarPdf(
                    pdfAssinado, gateway.diretorioDeArquivos());
        } catch (IOException e) {
            throw new TramitacaoProcessoBusinessException(
                    "Nao foi possivel gravar o documento assinado.", e);
        }
    }

    public AssinaturaQualificadaFinalizacaoControlador(
            final FinalizacaoGateway gateway
    ) {
        this.gateway = gateway;
    }
}
