/*
 * Moves a process occurrence between the web layer and the persistence model. The constructor
 * flattens a ProcessoOcorrenciaModel into ids and plain values.
 * popularProcessoOcorrenciaModellAtravesDoFormulario writes those values back onto a model,
 * rebuilding related entities as stubs that carry only an id. The static factory reuses the
 * constructor to derive an automatic occurrence from an existing one, with its id cleared so it is
 * handled as a new record.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo;

import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.OcorrenciaComLocalExcluido;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.SituacaoProcesso;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcessoModel;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Lombok supplies accessors, equals/hashCode, both constructors and a builder; toBuilder = true
 * lets callers copy an instance and change only some fields.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder(toBuilder = true)
public class OcorrenciaProcessoVO {

    private UUID idProcessoOcorrencia;
    private Integer codigo;
    private UUID idEtapaProcesso;
    private Timestamp data;
    private SituacaoProcesso situacao;
    private UUID idLocalTramitacao;
    private Integer codigoAutor;
    private String descricao;
    private Boolean seguirEmSigiloParcial;
    private Boolean ocorrenciaInterna;
    private String documento;
    private List<AnexoOcorrenciaVO> anexos;
    private String certificado;
    private String url;
    private Boolean assinar;
    private Boolean assinaturaLogin;
    private Boolean identificacaoPorCertificado;
    private Boolean ocorrenciaExtra;
    private Boolean tramitacaoLote;
    private Integer quantidadeAnexosOcorrenciaAnterior;
    private List<AnexoOcorrenciaVO> anexosExcluidos;
    private Integer codEntidade;
    private Integer codUltimaOcorrencia;
    private Boolean encaminharParaRequerenteExterno;
    private Boolean respostaRequerenteExterno;
    private UUID idAssinaturaPendente;
    private String assinaturaBase64;

    /**
     * Each related entity (stage, local, author) becomes its id, or null when the model has none.
     * anexos starts as an empty list, while fields the model lacks, such as certificado, url and
     * assinar, stay null.
     */
    public OcorrenciaProcessoVO(final ProcessoOcorrenciaModel model) {
        this.idProcessoOcorrencia = model.getIdProcessoOcorrencia();
        this.codigo = model.getCodigo();
        this.idEtapaProcesso = model.getEtapaProcesso() != null ? model.getEtapaProcesso().getIdEtapaProcesso() : null;
        this.data = model.getDataOcorrencia();
        this.situacao = model.getSituacao();
        this.idLocalTramitacao =
                model.getLocalTramitacao() != null ? model.getLocalTramitacao().getIdLocalTramitacao() : null;
        this.codigoAutor = model.getAutor() != null ? model.getAutor().getCodigo() : null;
        this.descricao = model.getDescricao();
        this.seguirEmSigiloParcial = model.getSigilo();
        this.ocorrenciaInterna = model.getOcorrenciaInterna();
        this.documento = model.getDocumento();
        this.ocorrenciaExtra = model.getOcorrenciaExtra();
        this.tramitacaoLote = model.getTramitacaoLote();
        this.anexos = new ArrayList<>();
        this.data = model.getDataOcorrencia();
    }

    /**
     * Mutates and returns the very instance passed in. Blank or null text becomes null, and null
     * interna, sigilo and extra flags become false, so a partial form can overwrite existing model
     * values.
     */
    public ProcessoOcorrenciaModel popularProcessoOcorrenciaModellAtravesDoFormulario(ProcessoOcorrenciaModel ocorrencia) {

        if (this.descricao != null && !this.descricao.isBlank()) {
            ocorrencia.setDescricao(this.descricao);
        } else {
            ocorrencia.setDescricao(null);
        }

        if (this.documento != null && !this.documento.isBlank()) {
            ocorrencia.setDocumento(this.documento);
        } else {
            ocorrencia.setDocumento(null);
        }

        // The stub holds only the stage id; no other stage data is copied from this object.
        if (this.idEtapaProcesso != null) {
            EtapaProcessoModel etapa = new EtapaProcessoModel();
            etapa.setIdEtapaProcesso(this.idEtapaProcesso);
            ocorrencia.setEtapaProcesso(etapa);
        } else {
            ocorrencia.setEtapaProcesso(null);
        }

        if (this.ocorrenciaInterna != null) {
            final var ocorrenciaInternaTratada = this.ocorrenciaInterna;
            ocorrencia.setOcorrenciaInterna(ocorrenciaInternaTratada);
        } else {
            ocorrencia.setOcorrenciaInterna(false);
        }

        if (this.seguirEmSigiloParcial != null) {
            ocorrencia.setSigilo(this.seguirEmSigiloParcial);
        } else {
            ocorrencia.setSigilo(false);
        }

        if (this.situacao != null) {
            ocorrencia.setSituacao(this.situacao);
        } else {
            ocorrencia.setSituacao(null);
        }

        // With an id, the model keeps its current date; without one, the record counts as new and
        // gets the current timestamp. A null id is never written onto the model.
        if (this.idProcessoOcorrencia != null) {

            ocorrencia.setIdProcessoOcorrencia(this.idProcessoOcorrencia);

        } else {
            ocorrencia.setDataOcorrencia(TreatDate.getAgoraTimestamp());
        }

        // A placeholder id marks an occurrence whose local was deleted; the model is left untouched then
        final var localExcluido = OcorrenciaComLocalExcluido.ID_LOCAL_EXCLUIDO.equals(this.idLocalTramitacao);

        // Three cases: a real id sets a stub local; null clears the local; the placeholder id
        // matches neither branch, so the model keeps whatever local it already had.
        if (this.idLocalTramitacao != null && !localExcluido) {

            LocalTramitacaoModel local = new LocalTramitacaoModel();
            local.setIdLocalTramitacao(this.idLocalTramitacao);
            ocorrencia.setLocalTramitacao(local);
        } else if (!localExcluido) {
            ocorrencia.setLocalTramitacao(null);
        }

        if (this.ocorrenciaExtra != null) {
            ocorrencia.setOcorrenciaExtra(this.ocorrenciaExtra);
        } else {
            ocorrencia.setOcorrenciaExtra(false);
        }

        // Unlike the other flags, a null tramitacaoLote leaves the model's existing value
        // unchanged instead of forcing false.
        if (this.tramitacaoLote != null) {
            ocorrencia.setTramitacaoLote(this.tramitacaoLote);
        }

        return ocorrencia;
    }

    /**
     * Builds the occurrence recorded when an external requester misses the response deadline. It
     * copies stage, situation, flags and document from the given model, then replaces the text,
     * author, local and date.
     */
    public static OcorrenciaProcessoVO gerarOcorrenciaAutomaticaPorPrazoVencido(final ProcessoOcorrenciaModel model,
                                                                                final Integer codigoAutor,
                                                                                final UUID idLocalTramitacao) {
        final OcorrenciaProcessoVO ocorrencia = new OcorrenciaProcessoVO(model);
        ocorrencia.setDescricao("Ocorrência Automática devido a prazo de resposta do requerente externo vencido.");
        // Clearing the id makes a later call to the populating method take its new-record branch
        // and stamp the current date instead of keeping the copied one.
        ocorrencia.setIdProcessoOcorrencia(null);
        ocorrencia.setCodigoAutor(codigoAutor);
        ocorrencia.setIdLocalTramitacao(idLocalTramitacao);
        ocorrencia.setData(TreatDate.getAgoraTimestamp());

        return ocorrencia;
    }
}
