/*
 * Finalizes a signature onto a process attachment model held in memory. Lookup by pending id also
 * checks that the attachment's latest version is a byte prefix of the stored partial PDF, so a
 * pending record prepared for another file is refused. Lookup by document id always returns empty.
 * Reservation uses the DAO's conditional conclusion. Completion copies the file name, hash and
 * certificate data onto the attachment model, but only the pending record is written to the
 * database here.
 */
package br.com.seltebex.tramitacaoprocesso.controller.assinatura;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.model.assinatura.AssinaturaPendenteDAO;
import br.com.seltebex.tramitacaoprocesso.model.assinatura.AssinaturaPendenteModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FinalizacaoGatewayAnexo implements FinalizacaoGateway {

    private static final Logger log = LoggerFactory.getLogger(FinalizacaoGatewayAnexo.class);

    private final Conexao conexao;
    private final String diretorioArquivo;
    /**
     * Changed by concluir and registrarDadosDoCertificado; this class never saves it.
     */
    private final ProcessoAnexoAssinaturaModel anexoAssinatura;

    @Override
    public String diretorioDeArquivos() {
        return diretorioArquivo;
    }

    @Override
    public Optional<AssinaturaPendenteModel> buscarPendentePorId(final UUID idAssinaturaPendente) {
        return new AssinaturaPendenteDAO(conexao).buscarPendentePorId(idAssinaturaPendente)
                .map(this::exigirPendenciaDesteAnexo);
    }

    private AssinaturaPendenteModel exigirPendenciaDesteAnexo(
            final AssinaturaPendenteModel pendencia
    ) {
        final byte[] anexoOriginal = bytesDaBase();
        final byte[] pdfParcial = bytesDoPdfParcial(pendencia);
        // With a 1000-byte attachment and a 1500-byte partial PDF, the check passes only if the
        // partial's first 1000 bytes equal the attachment. An empty attachment always fails, so it
        // cannot match every file vacuously.
        final boolean anexoEhPrefixoDoParcial = anexoOriginal.length > 0
                && pdfParcial.length >= anexoOriginal.length
                && Arrays.equals(
                        pdfParcial, 0, anexoOriginal.length, anexoOriginal, 0, anexoOriginal.length);
        if (!anexoEhPrefixoDoParcial) {
            log.warn("Pendencia {} nao corresponde ao anexo cadastrado; finalizacao recusada.",
                    pendencia.getIdAssinaturaPendente());
            throw new TramitacaoProcessoBusinessException(
                    "A assinatura preparada nao corresponde ao anexo enviado. Refaca a assinatura "
                            + "deste anexo.");
        }
        return pendencia;
    }

    /**
     * A missing model or attachment is an error. Without an attachment id the signature list is
     * empty, and base64DaUltimaVersao picks the latest version from the attachment and its
     * signatures before decoding.
     */
    private byte[] bytesDaBase() {
        final ProcessoAnexoModel anexo = anexoAssinatura == null ? null
                : anexoAssinatura.getAnexo();
        if (anexo == null) {
            throw new TramitacaoProcessoBusinessException(
                    "Anexo indisponivel para conferir a assinatura preparada.");
        }
        final List<ProcessoAnexoAssinaturaModel> assinaturas =
                anexo.getIdProcessoAnexo() == null ? List.of()
                        : new ProcessoDAO(conexao).listarAssinaturasAnexo(anexo.getIdProcessoAnexo());
        return AssinaturaIncrementalControlador.decodificarAnexo(
                AnexoExistenteParaAssinatura.base64DaUltimaVersao(anexo, assinaturas, diretorioArquivo));
    }

    private byte[] bytesDoPdfParcial(final AssinaturaPendenteModel pendencia) {
        try {
            return Files.readAllBytes(
                    Paths.get(diretorioArquivo, pendencia.getNomeArqPdfParcial()));
        } catch (IOException | RuntimeException e) {
            throw new TramitacaoProcessoBusinessException(
                    "O documento preparado para assinatura nao foi encontrado. "
                            + "Refaca a assinatura deste anexo.", e);
        }
    }

    @Override
    public Optional<AssinaturaPendenteModel> buscarPendentePorDocumento(final UUID idDocumentoAssinatura) {
        // Always empty, so a request that names only a document id ends in the controller's "no
        // pending signature" error.
        return Optional.empty();
    }

    @Override
    public boolean reservarParaFinalizacao(final AssinaturaPendenteModel pendencia) {
        // The same instant is stored by the DAO and in the model, so concluir's null check keeps
        // the reservation time.
        final Date agora = new Date();
        final boolean venceuACorrida = new AssinaturaPendenteDAO(conexao).concluirSePendente(
                pendencia.getIdAssinaturaPendente(), agora);
        if (venceuACorrida) {
            pendencia.setDataConclusao(agora);
        }
        return venceuACorrida;
    }

    @Override
    public void concluir(
            final AssinaturaPendenteModel pendencia,
            final String nomeArqAssinado,
            final String hashAnexoAssinado
    ) {
        // The pending id becomes the attachment-signature id only when the model has no id yet.
        if (anexoAssinatura.getIdProcessoAnexoAssinatura() == null) {
            anexoAssinatura.setIdProcessoAnexoAssinatura(pendencia.getIdAssinaturaPendente());
        }
        anexoAssinatura.setNomeArqLocal(nomeArqAssinado);
        // The mime is the same data-URL prefix that the controller hashes.
        anexoAssinatura.setMime("data:application/pdf;base64");
        anexoAssinatura.setHashAnexoAssinado(hashAnexoAssinado);
        registrarDadosDoCertificado(pendencia);
        // Only a pending record that was never reserved through this gateway reaches here without
        // a date.
        if (pendencia.getDataConclusao() == null) {
            pendencia.setDataConclusao(new Date());
        }
        new AssinaturaPendenteDAO(conexao).gravar(pendencia);
    }

    /**
     * The raw certificate value is stored even if parsing fails. A failure in decoding or name
     * extraction is logged and leaves validity, signer and issuer unchanged.
     */
    private void registrarDadosDoCertificado(final AssinaturaPendenteModel pendencia) {
        if (pendencia.getCertificadoTitular() == null) {
            return;
        }
        anexoAssinatura.setAssinatura(pendencia.getCertificadoTitular());
        try {
            final X509Certificate certificado = AssinaturaIncrementalControlador.decodificarCertificado(
                    pendencia.getCertificadoTitular());
            anexoAssinatura.setInicioValidade(
                    new Timestamp(certificado.getNotBefore().getTime()));
            anexoAssinatura.setFimValidade(
                    new Timestamp(certificado.getNotAfter().getTime()));
            anexoAssinatura.setAssinador(AssinaturaIncrementalControlador.nomeComumDoTitular(certificado));
            anexoAssinatura.setEmissor(AssinaturaIncrementalControlador.nomeComumDoEmissor(certificado));
        } catch (RuntimeException e) {
            log.warn("Nao foi possivel extrair emissor e validade do certificado do titular; "
                    + "a assinatura segue registrada como qualificada.", e);
        }
    }

    public FinalizacaoGatewayAnexo(
            final Conexao conexao,
            final String diretorioArquivo,
            final ProcessoAnexoAssinaturaModel anexoAssinatura
    ) {
        this.conexao = conexao;
        this.diretorioArquivo = diretorioArquivo;
        this.anexoAssinatura = anexoAssinatura;
    }
}
