/*
 * Loads an existing process attachment for the qualified (PAdES) flow and decides which PDF
 * content is to be signed. carregar first calls exigirAcesso, which rejects attachments that are
 * missing, deleted, without a process or outside the client's reach. It then rejects attachments
 * that do not use the qualified flow. Last, it lists the attachment's signatures so
 * base64DaUltimaVersao can return either the latest signed file or the original.
 */
package br.com.seltebex.tramitacaoprocesso.controller.assinatura;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.Assinatura;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AssinaturaAnexoControlador;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoFluxoProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;

import java.util.List;
import java.util.UUID;

/// Resolve o anexo de um processo ja criado para o fluxo qualificado: confere que o usuario pode mexer no anexo e
/// entrega o PDF a assinar — a ultima versao assinada quando ja houve assinatura, senao o original.
public record AnexoExistenteParaAssinatura(ProcessoAnexoModel anexo, String base64ComMime) {

    /**
     * The same text is used when the attachment is absent and when access is denied, so the two
     * cases produce an identical response.
     */
    public static final String NAO_ENCONTRADO = "Anexo nao encontrado.";

    public static AnexoExistenteParaAssinatura carregar(
            final Conexao conexao,
            final UUID idProcessoAnexo,
            final UUID idClienteProcesso,
            final String diretorio) {
        ProcessoAnexoModel anexo = exigirAcesso(conexao, idProcessoAnexo, idClienteProcesso);
        // Attachments outside the qualified flow are rejected here, before the signature list is
        // queried.
        if (!AssinaturaAnexoControlador.usarFluxoQualificado(anexo)) {
            throw new TramitacaoProcessoBusinessException("Este documento não usa assinatura digital PAdES e precisa ser assinado pelo caminho antigo. Atualize a tela e assine novamente.");
        }
        // The signature list is read with the same connection and passed on unchanged; an empty
        // list makes base64DaUltimaVersao fall back to the original.
        List<ProcessoAnexoAssinaturaModel> assinaturas = new ProcessoDAO(conexao).listarAssinaturasAnexo(idProcessoAnexo);
        return new AnexoExistenteParaAssinatura(anexo, base64DaUltimaVersao(anexo, assinaturas, diretorio));
    }

    /// A ultima assinatura e a versao que vale; sem assinaturas, o original do anexo.
    public static String base64DaUltimaVersao(
            final ProcessoAnexoModel anexo,
            final List<ProcessoAnexoAssinaturaModel> assinaturas,
            final String diretorio) {
        // Only the signed version gets the PDF data-URI prefix added here; the original branch
        // returns whatever getAnexo yields for the directory.
        return Assinatura.getArquivoComUltimaAssinatura(assinaturas)
                .map(a -> "data:application/pdf;base64," + Assinatura.getBase64DocUltimaAssinatura(a, diretorio))
                .orElseGet(() -> anexo.getAnexo(diretorio));
    }

    public static ProcessoAnexoModel exigirAcesso(
            final Conexao conexao,
            final UUID idProcessoAnexo,
            final UUID idClienteProcesso) {
        ProcessoAnexoModel anexo = idProcessoAnexo == null
                ? null : new ProcessoAnexoDAO(conexao).buscarProcessoAnexoPorIdProcessoAnexo(idProcessoAnexo);
        // A null id, a lookup that returns null, a deleted flag of TRUE (null counts as not
        // deleted) or a missing process all end in NAO_ENCONTRADO.
        if (anexo == null || Boolean.TRUE.equals(anexo.getExcluido()) || anexo.getProcesso() == null) {
            throw new TramitacaoProcessoBusinessException(NAO_ENCONTRADO);
        }
        ProcessoModel processo = anexo.getProcesso();
        // Access is granted when the process belongs to the requesting client, or when one of the
        // cross-entity checks below holds.
        boolean mesmoCliente = processo.getIdCliente().equals(idClienteProcesso);
        // With && the processoJaTramitaNoCliente query runs only when the process flag is TRUE.
        // With || the flow-type query runs only when that first check fails. It grants access when
        // the process type's flow moves between entities and includes the client.
        boolean entreEntidades = (Boolean.TRUE.equals(processo.getTramitaEntreEntidades())
                && new ProcessoDAO(conexao).processoJaTramitaNoCliente(processo.getIdProcesso(), idClienteProcesso))
                || new TipoFluxoProcessoDAO(conexao).tipoFluxoTramitaEntreEntidadesEContemCliente(
                        processo.getTipoProcesso().getIdTipoFluxoProcesso(), idClienteProcesso);
        if (!mesmoCliente && !entreEntidades) {
            throw new TramitacaoProcessoBusinessException(NAO_ENCONTRADO);
        }
        return anexo;
    }
}
