/*
 * Flattens a process and its related records into one listing row, copying scalar fields and
 * resolving names from nested models. The four-argument constructor does all the work: it reads
 * the process first, then the requester, the current occurrence's location and the responsible
 * person. The later steps overwrite earlier ones, so their order decides the result. Fields the
 * constructor never touches keep their Java defaults until they are filled through the
 * Lombok-generated setters.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.OcorrenciaComLocalExcluido;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoCaracteristica;

import java.sql.Timestamp;
import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ProcessoListagemVO {

    private UUID idProcesso;

    private Integer codigo;

    private Timestamp dataCriacao;

    private String tipoProcesso;

    private String etapaAtual;

    private String nomeRequerente;

    private String nomeContato;

    private String telefoneContato;

    private String emailContato;

    private String nomeResponsavel;

    private Integer exercicio;

    private boolean aceiteEletronico;

    private boolean pendencia;

    private String situacao;

    private String descricaoSituacao;

    private String nivelUrgencia;

    private String descricao;

    private Timestamp dataUltimaTramitacao;

    private TipoCaracteristica tipoCaracteristica;

    private SimNao finalizado;

    private SimNao anexarArquivo;

    private boolean efetivado;
    private UUID idProcessoReferencia;

    private boolean ehProcessoPrincipal;

    private Integer qtdProcessosVinculados;

    private UUID idLocalTramitacao;

    private String nomeLocalAtual;

    /**
     * Indica se o local atual do processo está ativo ('N' quando o local foi
     * excluído).
     */
    private SimNao localAtualAtivo;

    private boolean tramitaEntreEntidades;

    /**
     * The process and its situação are dereferenced directly and must be non-null; the requester,
     * the person and the occurrence may each be null and are simply skipped.
     */
    public ProcessoListagemVO(final ProcessoModel processo, final ProcessoRequerenteModel requerentePrincipal,
            final PessoaScpModel pessoa, final ProcessoOcorrenciaModel ocorrenciaVigente) {
        idProcesso = processo.getIdProcesso();
        codigo = processo.getCodigo();
        dataCriacao = processo.getDataCriacao();
        exercicio = processo.getExercicio();
        aceiteEletronico = processo.getAceiteEletronico();
        situacao = processo.getSituacao().name();
        descricaoSituacao = processo.getSituacao().getDescricao();
        descricao = processo.getDescricaoProcesso();
        efetivado = processo.getEfetivado();
        finalizado = processo.getFinalizado();

        if (processo.getTipoProcesso() != null) {
            tipoProcesso = processo.getTipoProcesso().getTipoProcesso();
            tipoCaracteristica = processo.getTipoProcesso().getTipoCaracteristica();

            // For formulário-type processes, this replaces the description copied earlier with a
            // fixed label, so the stored text is never shown for them.
            if (processo.getTipoProcesso().getTipoCaracteristica().equals(TipoCaracteristica.FORMULARIO)) {
                descricao = "Processo Formulário";
            }

        }
        if (processo.getEtapaProcesso() != null) {
            anexarArquivo = processo.getEtapaProcesso().getAnexarArquivo();
        }
        // The requesting location's name is only provisional. The requester check further down
        // overwrites it whenever a principal requester exists, so the location name survives only
        // when the requester is null.
        if (processo.getLocalRequisicao() != null) {
            nomeRequerente = processo.getLocalRequisicao().getNome();
            idLocalTramitacao = processo.getLocalRequisicao().getIdLocalTramitacao();
        } else if (requerentePrincipal != null) {
            nomeRequerente = requerentePrincipal.getNome();
        }

        // With no current occurrence, both nomeLocalAtual and localAtualAtivo stay null rather
        // than 'N'.
        if (ocorrenciaVigente != null) {
            // Usa o local da ocorrência vigente, mesmo quando já excluído; nesse caso,
            // ativo = 'N'.
            final LocalTramitacaoModel localAtual = OcorrenciaComLocalExcluido.localParaExibicao(ocorrenciaVigente);
            if (localAtual != null) {
                nomeLocalAtual = localAtual.getNome();
            }
            // A deleted location forces 'N' even if the location record itself still reports
            // active. Otherwise its own flag is copied, and it stays null when no location
            // resolves.
            if (ocorrenciaVigente.localExcluido()) {
                localAtualAtivo = SimNao.N;
            } else if (localAtual != null) {
                localAtualAtivo = localAtual.getAtivo();
            }
        }

        // This runs after the location branch on purpose: a non-null principal requester always
        // wins over the requesting location's name.
        if (requerentePrincipal != null) {
            nomeRequerente = requerentePrincipal.getNome();
        }

        nomeContato = processo.getNomeProcesso();
        telefoneContato = processo.getTelefoneProcesso();
        emailContato = processo.getEmailProcesso();
        if (pessoa != null) {
            nomeResponsavel = pessoa.getNome();
        }

        if (processo.getEtapaProcesso() != null) {
            etapaAtual = processo.getEtapaProcesso().getNome();

        }

        if (processo.getIdProcessoReferencia() != null) {
            idProcessoReferencia = processo.getIdProcessoReferencia();
        }

        // A null flag on the process is treated as false, since the primitive field cannot hold
        // null.
        this.tramitaEntreEntidades =
                processo.getTramitaEntreEntidades() != null ? processo.getTramitaEntreEntidades().booleanValue()
                        : false;

        // This must stay last. It overwrites the requester name and the contact fields set above
        // with the anonymous label, so moving it earlier would let real names leak back into the
        // row.
        if (processo.getTipoProcesso() != null
                && TipoCaracteristica.ANONIMO.equals(processo.getTipoProcesso().getTipoCaracteristica())) {
            final String anonimo = TipoCaracteristica.ANONIMO.getDescricao();

            nomeRequerente = anonimo;
            nomeContato = anonimo;
            telefoneContato = anonimo;
            emailContato = anonimo;
        }
    }

}
