/*
 * Fills a ParametrosEmail step by step from process, occurrence and deadline data, with each step
 * returning the same builder so calls can be chained. All steps write to one shared instance, so a
 * later call overwrites any field an earlier call set.
 */
package br.com.seltebex.tramitacaoprocesso.controller.configuracao.email;

import br.com.seltebex.tramitacaoprocesso.controller.parametro.ParametroService;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoFluxoProcessoModel;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;

import java.util.Optional;

public class ParametrosEmailBuilder {

    /**
     * build returns this same object rather than a copy, so calling a step after build still
     * changes the object already returned.
     */
    private ParametrosEmail instance = new ParametrosEmail();

    private ParametrosEmailBuilder (){

    }

    public static ParametrosEmailBuilder init(){
        return new ParametrosEmailBuilder();
    }
    /**
     * The process's codigo, exercicio and etapaProcesso must not be null, because calling toString
     * or getNome on a null value throws a NullPointerException.
     */
    public ParametrosEmailBuilder tagsProcesso(final ProcessoModel processo){
        instance.setNumeroProcesso(processo.getCodigo().toString());
        instance.setExercicio(processo.getExercicio().toString());
        instance.setDescricaoProcesso(processo.getDescricaoProcesso());
        instance.setNomeEtapa(processo.getEtapaProcesso().getNome());
        // A process with no type leaves assunto null instead of failing.
        instance.setAssunto(Optional.ofNullable(processo.getTipoProcesso())
                .map(TipoFluxoProcessoModel::getTipoProcesso).orElse(null));
        return this;
    }
    public ParametrosEmailBuilder tagsOcorrencia(final ProcessoOcorrenciaModel ocorrencia){
        instance.setDataOcorrencia(TreatDate.getDataEHora(ocorrencia.getDataOcorrencia()));
        instance.setDescricaoTramitacao(ocorrencia.getDescricao());
        return this;
    }
    /**
     * A null argument falls back to the shared default; for example, 15 becomes the String "15".
     */
    public ParametrosEmailBuilder tagPrazoRequerenteExterno(final Integer prazoEmDiasResposta){
        var dias = Optional.ofNullable(prazoEmDiasResposta)
                .orElse(ParametroService.PRAZO_PADRAO_DIAS_REQUERENTE_TRAMITAR).toString();
        instance.setPrazoDiasRespostaRequerente(dias);
        return this;
    }

    public ParametrosEmail build(){
        return instance;
    }
}
