/*
 * Carries a process flow type between the form layer and TipoFluxoProcessoModel, in both
 * directions. The constructor flattens a model into this object: it reduces the linked file type
 * and form model to their ids and turns the dates into text.
 * popularTipoFluxoProcessoModelAtravesDoFormulario writes the fields back onto a model the caller
 * supplies. On the way back it fills in SimNao defaults and clears any field whose controlling
 * field does not allow it. popularTipoFluxoGrupoModelAtravesDoFormulario fills a group link from
 * the given ids and this object's codigo.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.formulario.ModeloFormularioModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.arquivo.TipoArquivoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.QuemRecebeProcessoSigiloso;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.QuemVisualizaProcessoSigiloso;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoCaracteristica;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoFluxoProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.grupo.TipoFluxoGrupoModel;

import java.text.SimpleDateFormat;
import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates getters, setters, equals and hashCode; it skips toString because the class
 * declares its own below.
 */
@Data
@NoArgsConstructor
public class TipoFluxoProcessoVO {

    private UUID id;
    private Integer codigo;
    private Integer versao;
    private SimNao ativo;
    private String tipoProcesso;
    private String instrucao;
    private SimNao obrigaLeituraInstrucao;
    private SimNao interno;
    private TipoCaracteristica tipoCaracteristica;
    private SimNao liberacaoAutomaticaExterno;
    private SimNao controlarOrdemEtapas;
    private SimNao confirmarAtivacaoVersao;
    private Integer horasMaxima;
    private UUID idTipoArquivo;
    private String formatosAceitos;
    private SimNao permiteOcorrenciaExtra;
    private Integer totalGrupo;
    private Integer codigoCopiado;
    private boolean possuiTipoFluxoProcessoNaoAtivado;
    /**
     * Primitive, so it is false unless set, and the model method copies it back with no null check
     * or default.
     */
    private boolean integracaoTransparencia;
    private UUID idModeloFormulario;
    private SimNao sigiloso;
    private SimNao obrigaPaginacao;
    private SimNao paginacaoSequencial;
    private QuemRecebeProcessoSigiloso quemRecebeProcessoSigiloso;
    private QuemVisualizaProcessoSigiloso quemVisualizaProcessoSigiloso;
    private UUID idCliente;

    /**
     * These four audit fields are only filled by the constructor (the two users are never set
     * there) and are never written back to the model.
     */
    private String dataCriacao;
    private String dataAtualizacao;
    private String usuarioCriador;
    private String usuarioAtualizador;

    /**
     * Expects a non-null creation date, since it is formatted without a check; the update date,
     * file type and form model may be absent.
     */
    public TipoFluxoProcessoVO(final TipoFluxoProcessoModel tipoFluxoProcesso) {

        this.id = tipoFluxoProcesso.getIdTipoFluxoProcesso();
        this.codigo = tipoFluxoProcesso.getCodigo();
        this.versao = tipoFluxoProcesso.getVersao();
        this.ativo = tipoFluxoProcesso.getAtivo();
        this.tipoProcesso = tipoFluxoProcesso.getTipoProcesso();
        this.instrucao = tipoFluxoProcesso.getInstrucao();
        this.obrigaLeituraInstrucao = tipoFluxoProcesso.getObrigaLeituraInstrucao();
        this.interno = tipoFluxoProcesso.getInterno();
        this.tipoCaracteristica = tipoFluxoProcesso.getTipoCaracteristica();
        this.liberacaoAutomaticaExterno = tipoFluxoProcesso.getLiberacaoAutomaticaExterno();
        this.controlarOrdemEtapas = tipoFluxoProcesso.getControlarOrdemEtapas();
        this.integracaoTransparencia = tipoFluxoProcesso.getIntegracaoTransparencia();
        this.confirmarAtivacaoVersao = tipoFluxoProcesso.getConfirmarAtivacaoVersao();
        this.horasMaxima = tipoFluxoProcesso.getHorasMaxima();
        // When a file type is present, its accepted-format object is dereferenced too, so that
        // object must exist; formatosAceitos holds its format text.
        if (tipoFluxoProcesso.getTipoArquivo() != null) {
            this.idTipoArquivo = tipoFluxoProcesso.getTipoArquivo().getIdTipoArquivo();
            this.formatosAceitos = tipoFluxoProcesso.getTipoArquivo().getFormatoAceito().getFormato();
        }
        this.permiteOcorrenciaExtra = tipoFluxoProcesso.getPermiteOcorrenciaExtra();
        // The pattern is day/month/year with 24-hour time, and a new formatter is built for each
        // call.
        this.dataCriacao = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(tipoFluxoProcesso.getDataCriacao());
        if (tipoFluxoProcesso.getDataAtualizacao() != null)
            this.dataAtualizacao = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(tipoFluxoProcesso.getDataAtualizacao());
        if (tipoFluxoProcesso.getModeloFormulario() != null)
            this.idModeloFormulario = tipoFluxoProcesso.getModeloFormulario().getIdModeloFormulario();
        this.sigiloso = tipoFluxoProcesso.getSigiloso();
        this.paginacaoSequencial = tipoFluxoProcesso.getPaginacaoSequencial();
        this.obrigaPaginacao = tipoFluxoProcesso.getObrigaPaginacao();
        this.quemRecebeProcessoSigiloso = tipoFluxoProcesso.getQuemRecebeProcessoSigiloso();
        this.quemVisualizaProcessoSigiloso = tipoFluxoProcesso.getQuemVisualizaProcessoSigiloso();
        this.idCliente = tipoFluxoProcesso.getIdCliente();
    }

    /**
     * Mutates and returns the same instance, and overwrites every field it handles, so a null
     * field here clears the model's value instead of keeping it. It never copies id, idCliente or
     * the audit fields.
     */
    public TipoFluxoProcessoModel popularTipoFluxoProcessoModelAtravesDoFormulario(final TipoFluxoProcessoModel tipoFluxoProcesso) {
        if (this.codigo != null) {
            tipoFluxoProcesso.setCodigo(this.codigo);
        } else {
            tipoFluxoProcesso.setCodigo(null);
        }

        if (this.versao != null) {
            tipoFluxoProcesso.setVersao(this.versao);
        } else {
            tipoFluxoProcesso.setVersao(null);
        }

        if (this.ativo != null) {
            tipoFluxoProcesso.setAtivo(this.ativo);
        } else {
            tipoFluxoProcesso.setAtivo(null);
        }

        // Blank input counts as absent: a tipoProcesso of "   " is stored as null, not as
        // whitespace.
        if (this.tipoProcesso != null && !this.tipoProcesso.isBlank()) {
            tipoFluxoProcesso.setTipoProcesso(this.tipoProcesso);
        } else {
            tipoFluxoProcesso.setTipoProcesso(null);
        }

        if (this.instrucao != null && !this.instrucao.isBlank()) {
            tipoFluxoProcesso.setInstrucao(this.instrucao);
        } else {
            tipoFluxoProcesso.setInstrucao(null);
        }

        if (this.obrigaLeituraInstrucao != null) {
            tipoFluxoProcesso.setObrigaLeituraInstrucao(this.obrigaLeituraInstrucao);
        } else {
            // Unset SimNao flags default to N, except interno below.
            tipoFluxoProcesso.setObrigaLeituraInstrucao(SimNao.N);
        }

        // interno defaults to S. The check on liberacaoAutomaticaExterno reads this.interno rather
        // than the model, so when interno is null the liberation flag is forced to N as well.
        if (this.interno != null) {
            tipoFluxoProcesso.setInterno(this.interno);
        } else {
            tipoFluxoProcesso.setInterno(SimNao.S);
        }

        if (this.tipoCaracteristica != null) {
            tipoFluxoProcesso.setTipoCaracteristica(this.tipoCaracteristica);
        } else {
            tipoFluxoProcesso.setTipoCaracteristica(null);
        }

        // Automatic external liberation survives only for an explicitly external type: with
        // interno=N and liberacao=S the model gets S, while interno=S or null gives N.
        if (this.liberacaoAutomaticaExterno != null && SimNao.N.equals(this.interno)) {
            tipoFluxoProcesso.setLiberacaoAutomaticaExterno(this.liberacaoAutomaticaExterno);
        } else {
            tipoFluxoProcesso.setLiberacaoAutomaticaExterno(SimNao.N);
        }

        if (this.controlarOrdemEtapas != null) {
            tipoFluxoProcesso.setControlarOrdemEtapas(this.controlarOrdemEtapas);
        } else {
            tipoFluxoProcesso.setControlarOrdemEtapas(SimNao.N);
        }

        if (this.confirmarAtivacaoVersao != null) {
            tipoFluxoProcesso.setConfirmarAtivacaoVersao(this.confirmarAtivacaoVersao);
        } else {
            tipoFluxoProcesso.setConfirmarAtivacaoVersao(SimNao.N);
        }
        // The hour limit applies only to SERVICOS_CONTROLE_HORAS; for example, horasMaxima 8 with
        // FORMULARIO is stored as null.
        if (this.horasMaxima != null && TipoCaracteristica.SERVICOS_CONTROLE_HORAS.equals(this.tipoCaracteristica)) {
            tipoFluxoProcesso.setHorasMaxima(this.horasMaxima);
        } else {
            tipoFluxoProcesso.setHorasMaxima(null);
        }
        // Builds a new TipoArquivoModel that carries only the id; formatosAceitos is not copied
        // back.
        if (this.idTipoArquivo != null) {
            TipoArquivoModel tipoArquivo = new TipoArquivoModel();
            tipoArquivo.setIdTipoArquivo(this.idTipoArquivo);
            tipoFluxoProcesso.setTipoArquivo(tipoArquivo);
        } else {
            tipoFluxoProcesso.setTipoArquivo(null);
        }

        if (this.permiteOcorrenciaExtra != null) {
            tipoFluxoProcesso.setPermiteOcorrenciaExtra(this.permiteOcorrenciaExtra);
        } else {
            tipoFluxoProcesso.setPermiteOcorrenciaExtra(SimNao.N);
        }
        // The form model is linked only when the type is FORMULARIO, again as a new object holding
        // only the id; any other type clears the link.
        if (this.idModeloFormulario != null && TipoCaracteristica.FORMULARIO.equals(this.tipoCaracteristica)) {
            ModeloFormularioModel modeloFormulario = new ModeloFormularioModel();
            modeloFormulario.setIdModeloFormulario(this.idModeloFormulario);
            tipoFluxoProcesso.setModeloFormulario(modeloFormulario);
        } else {
            tipoFluxoProcesso.setModeloFormulario(null);
        }
        tipoFluxoProcesso.setIntegracaoTransparencia(this.integracaoTransparencia);

        // The two secrecy options are written only when sigiloso is given. When it is null,
        // sigiloso becomes N but the model keeps whatever recipient and viewer values it already
        // had.
        if (this.sigiloso != null) {
            tipoFluxoProcesso.setSigiloso(this.sigiloso);
            tipoFluxoProcesso.setQuemRecebeProcessoSigiloso(this.quemRecebeProcessoSigiloso);
            tipoFluxoProcesso.setQuemVisualizaProcessoSigiloso(this.quemVisualizaProcessoSigiloso);
        } else {
            tipoFluxoProcesso.setSigiloso(SimNao.N);
        }

        if (this.obrigaPaginacao != null) {
            tipoFluxoProcesso.setObrigaPaginacao(this.obrigaPaginacao);
        } else {
            tipoFluxoProcesso.setObrigaPaginacao(SimNao.N);
        }

        if (this.paginacaoSequencial != null) {
            tipoFluxoProcesso.setPaginacaoSequencial(this.paginacaoSequencial);
        } else {
            tipoFluxoProcesso.setPaginacaoSequencial(SimNao.N);
        }
        return tipoFluxoProcesso;
    }

    /**
     * The client and group come from the arguments and the flow type code from this object; any
     * null passes through unchanged.
     */
    public TipoFluxoGrupoModel popularTipoFluxoGrupoModelAtravesDoFormulario(final TipoFluxoGrupoModel tipoFluxoGrupo, final UUID idCliente,
                                                                             final UUID idGrupo) {
        tipoFluxoGrupo.setIdCliente(getValor(idCliente));
        tipoFluxoGrupo.setIdGrupoTipoFluxoProcesso(getValor(idGrupo));
        tipoFluxoGrupo.setCodigoTipoFluxoProcesso(getValor(this.codigo));
        return tipoFluxoGrupo;
    }

    /**
     * Returns its argument as is, so a null stays null.
     */
    private UUID getValor(final UUID valor) {
        return valor != null ? valor : null;
    }

    private Integer getValor(final Integer valor) {
        return valor != null ? valor : null;
    }

    /**
     * Prints only a subset of fields and leaves out id, codigo, dates and the secrecy settings.
     * tipoProcesso and instrucao are lower-cased and trimmed, so " Compra " prints as "compra".
     */
    @Override
    public String toString() {
        return "TipoFluxoProcessoVO [ativo=" + ativo + ", tipoProcesso=" + (tipoProcesso != null ? tipoProcesso.toLowerCase().trim() : null) + ", instrucao="
                + (instrucao != null ? instrucao.toLowerCase().trim() : null) + ", obrigaLeituraInstrucao=" + obrigaLeituraInstrucao + ", interno=" + interno + ", tipoCaracteristica="
                + tipoCaracteristica + ", liberacaoAutomaticaExterno=" + liberacaoAutomaticaExterno + ", controlarOrdemEtapas=" + controlarOrdemEtapas
                + ", idTipoArquivo=" + idTipoArquivo + ", permiteOcorrenciaExtra=" + permiteOcorrenciaExtra + "]";
    }

}
