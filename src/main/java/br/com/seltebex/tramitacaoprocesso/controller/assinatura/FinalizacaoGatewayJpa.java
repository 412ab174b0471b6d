/*
 * Finalizes signatures onto document signature records read and saved through DocumentoDAO.
 * Pending records are looked up by pending id or by document-signature id without any content
 * check, and reserved through the DAO's conditional conclusion. On completion the document record
 * receives the file name, hash, timestamp, a cleared rejection flag and certificate data. It is
 * then validated and saved before the pending record is saved.
 */
package br.com.seltebex.tramitacaoprocesso.controller.assinatura;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoControlador;
import br.com.seltebex.tramitacaoprocesso.model.assinatura.AssinaturaPendenteDAO;
import br.com.seltebex.tramitacaoprocesso.model.assinatura.AssinaturaPendenteModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoDAO;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;

import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Optional;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FinalizacaoGatewayJpa implements FinalizacaoGateway {

    private static final Logger log = LoggerFactory.getLogger(FinalizacaoGatewayJpa.class);

    private final Conexao conexao;
    private final String diretorioArquivo;

    /**
     * Static and package-private, so no gateway instance is needed. The raw certificate is stored
     * even when parsing fails; decoding or name-extraction errors are logged and leave validity,
     * signer and issuer unchanged.
     */
    static void registrarDadosDoCertificado(
            final DocumentoAssinaturaModel documentoAssinatura,
            final AssinaturaPendenteModel pendencia
    ) {
        if (pendencia.getCertificadoTitular() == null) {
            return;
        }
        documentoAssinatura.setAssinatura(pendencia.getCertificadoTitular());
        try {
            final X509Certificate certificado = AssinaturaIncrementalControlador.decodificarCertificado(
                    pendencia.getCertificadoTitular());
            documentoAssinatura.setInicioValidade(
                    new Timestamp(certificado.getNotBefore().getTime()));
            documentoAssinatura.setFimValidade(
                    new Timestamp(certificado.getNotAfter().getTime()));
            documentoAssinatura.setAssinante(AssinaturaIncrementalControlador.nomeComumDoTitular(certificado));
            documentoAssinatura.setEmissor(AssinaturaIncrementalControlador.nomeComumDoEmissor(certificado));
        } catch (RuntimeException e) {
            log.warn("Nao foi possivel extrair emissor e validade do certificado do titular; "
                    + "a assinatura segue registrada como qualificada.", e);
        }
    }

    @Override
    public String diretorioDeArquivos() {
        return diretorioArquivo;
    }

    @Override
    public Optional<AssinaturaPendenteModel> buscarPendentePorId(final UUID idAssinaturaPendente) {
        return new AssinaturaPendenteDAO(conexao).buscarPendentePorId(idAssinaturaPendente);
    }

    @Override
    public Optional<AssinaturaPendenteModel> buscarPendentePorDocumento(final UUID idDocumentoAssinatura) {
        return new AssinaturaPendenteDAO(conexao).buscarPendentePorIdDocumentoAssinatura(idDocumentoAssinatura);
    }

    @Override
    public boolean reservarParaFinalizacao(final AssinaturaPendenteModel pendencia) {
        // Uses one instant for both the DAO update and the model, so concluir keeps the
        // reservation time.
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
        final DocumentoDAO documentoDAO = new DocumentoDAO(conexao);
        // Fails before anything is modified or saved when the document record does not exist.
        final DocumentoAssinaturaModel documentoAssinatura = documentoDAO
                .buscarDocumentoAssinaturaPorId(pendencia.getIdDocumentoAssinatura())
                .orElseThrow(() -> new TramitacaoProcessoBusinessException(
                        "Documento da assinatura nao encontrado para conclusao."));
        documentoAssinatura.setNomeArqLocal(nomeArqAssinado);
        documentoAssinatura.setHashAnexoAssinado(hashAnexoAssinado);
        // Uses the completion time, which can differ from the pending record's reservation time.
        documentoAssinatura.setDataAssinatura(new Timestamp(System.currentTimeMillis()));
        documentoAssinatura.setAssinaturaRejeitada(false);
        registrarDadosDoCertificado(documentoAssinatura, pendencia);
        // Runs after every field is filled; if it throws, neither save in this method happens.
        DocumentoControlador.validarConsistenciaAssinatura(documentoAssinatura);
        documentoDAO.gravar(documentoAssinatura);
        if (pendencia.getDataConclusao() == null) {
            pendencia.setDataConclusao(new Date());
        }
        new AssinaturaPendenteDAO(conexao).gravar(pendencia);
    }

    public FinalizacaoGatewayJpa(
            final Conexao conexao,
            final String diretorioArquivo
    ) {
        this.conexao = conexao;
        this.diretorioArquivo = diretorioArquivo;
    }
}
