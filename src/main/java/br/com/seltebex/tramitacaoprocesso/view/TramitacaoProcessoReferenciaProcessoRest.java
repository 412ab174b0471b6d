/*
 * Serves the /referencia-processo routes for finding processes by code or id, for linking a
 * process to a reference process, and for reading or adding attachments. Every handler is
 * AcessoPublico. They reach ReferenciaProcessoControlador in two ways: most build a new one from
 * sessaoJwt on each call, while four use the instance injected through the constructor. Several
 * routes differ only in how ids arrive, by path, query list or JSON body, and they pass null for
 * the controller argument they do not fill.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.interfaces.AcessoPublico;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.processo.referencia.ReferenciaProcessoAnexoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.referencia.ReferenciaProcessoControlador;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.List;
import java.util.UUID;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/referencia-processo")
public class TramitacaoProcessoReferenciaProcessoRest extends TramitacaoProcessoBaseRest {


    /**
     * Set once by constructor injection and shared by every request to this bean. It is not built
     * with sessaoJwt here. It is used only by cadastrarAnexoMesa, the two POST anexos routes and
     * processos-vinculados-e-referencia.
     */
    private final ReferenciaProcessoControlador referenciaProcessoControlador;

    public TramitacaoProcessoReferenciaProcessoRest(ReferenciaProcessoControlador referenciaProcessoControlador) {
        super("TramitacaoProcessoReferenciaProcessoRest");
        this.referenciaProcessoControlador = referenciaProcessoControlador;
    }

    @AcessoPublico
    @GetMapping({"/buscar-processo/{codigo}/{exercicio}"})
    public ProcessoFormularioListagem buscarProcessoPorCodigoEExercicio(@PathVariable("codigo") Integer codigo, @PathVariable("exercicio") Integer exercicio) {
        // Two Integer path segments; the one-segment /buscar-processo/{idProcesso} route below
        // does not clash with this one.
        return new ReferenciaProcessoControlador(sessaoJwt).buscarProcessoDeReferenciaPorCodigoEExercicio(codigo, exercicio);
    }

    @AcessoPublico
    @GetMapping({"/buscar-processo/{idProcesso}"})
    public ProcessoFormularioListagem buscarProcessoPorIdProcessoReferencia(@PathVariable("idProcesso") UUID idProcesso) {
        return new ReferenciaProcessoControlador(sessaoJwt).buscarProcessoDeReferenciaPorIdProcessoReferencia(idProcesso);
    }

    @AcessoPublico
    @PutMapping({"/atualizar-processo/{idProcesso}/{idProcessoReferencia}"})
    public EsMensagens atualizarProcessoDeReferencia(@PathVariable("idProcesso") UUID idProcesso, @PathVariable("idProcessoReferencia") UUID idProcessoReferencia) {
        // Links idProcesso to idProcessoReferencia; the one-segment route below sends null as the
        // reference id.
        return new ReferenciaProcessoControlador(sessaoJwt).atualizarProcessoDeReferencia(idProcesso, idProcessoReferencia);
    }

    @AcessoPublico
    @PutMapping({"/atualizar-processo/{idProcesso}"})
    public EsMensagens atualizarProcessoDeReferencia(@PathVariable("idProcesso") UUID idProcesso) {
        return new ReferenciaProcessoControlador(sessaoJwt).atualizarProcessoDeReferencia(idProcesso, null);
    }

    @AcessoPublico
    @GetMapping({"/processos-vinculados/{idProcessoTramitacao}"})
    public ProcessoFormularioListagem buscarProcessosVinculadosPorIdProcesso(@PathVariable("idProcessoTramitacao") String idProcessoTramitacao) {
        // idProcessoTramitacao is a String, not a UUID, so its format is not checked at binding,
        // unlike the UUID routes.
        return new ReferenciaProcessoControlador(sessaoJwt).buscarProcessosVinculadosPorIdProcesso(idProcessoTramitacao);
    }

    @AcessoPublico
    @GetMapping({"/buscar-processo-tramitacao-referencia/{idProcessoTramitacao}"})
    public ProcessoFormularioListagem buscarProcessoTramitacaoEProcessoReferencia(@PathVariable("idProcessoTramitacao") String idProcessoTramitacao) {
        return new ReferenciaProcessoControlador(sessaoJwt).buscarProcessoTramitacaoEProcessoReferencia(idProcessoTramitacao);
    }

    @AcessoPublico
    @GetMapping({"/buscar-processo-para-acesso/{idProcessoReferencia}"})
    public ProcessoFormularioListagem buscarProcessoParaAcessoPorIdProcessoReferencia(@PathVariable("idProcessoReferencia") String idProcessoReferencia) {
        return new ReferenciaProcessoControlador(sessaoJwt).buscarProcessoParaAcessoPorIdProcessoReferencia(idProcessoReferencia);
    }

    @AcessoPublico
    @GetMapping({"/anexo-processos/{idProcesso}"})
    public ReferenciaProcessoAnexoVO buscarAnexoPorIdProcesso(@PathVariable("idProcesso") UUID idProcesso) {
        // A single path id goes in the second controller argument with a null list, while the list
        // routes below do the reverse.
        return new ReferenciaProcessoControlador(sessaoJwt).buscarAnexoPorIdsProcesso(null, idProcesso);
    }

    @AcessoPublico
    @GetMapping({"/anexo-processos"})
    public ReferenciaProcessoAnexoVO buscarAnexoPorIdsProcesso(@RequestParam(required = false) List<UUID> idsProcessosSelecionados) {
        // required=false, so the list is null when the parameter is absent. Repeating it, as
        // ?idsProcessosSelecionados=a&idsProcessosSelecionados=b, binds two UUIDs.
        return new ReferenciaProcessoControlador(sessaoJwt).buscarAnexoPorIdsProcesso(idsProcessosSelecionados, null);
    }

    @AcessoPublico
    @GetMapping({"/anexo-processos-ocorrencia"})
    public ReferenciaProcessoAnexoVO buscarAnexoPorIdsProcessoParaOcorrencia(@RequestParam(required = false) List<UUID> idsProcessosSelecionados) {
        // Same query binding as /anexo-processos, but calls the occurrence variant of the lookup.
        return new ReferenciaProcessoControlador(sessaoJwt).buscarAnexoPorIdsProcessoParaOcorrencia(idsProcessosSelecionados, null);
    }

    @AcessoPublico
    @PostMapping({"/cadastrar-anexo-mesa"})
    public EsMensagens cadastrarAnexoMesa(@RequestBody DocumentoVO documento) {
        // Uses the injected controller, not a per-request one built from sessaoJwt.
        return referenciaProcessoControlador.cadastrarAnexoMesa(documento);
    }

    @AcessoPublico
    @PostMapping({"/anexos-processos"})
    public ReferenciaProcessoAnexoVO buscarAnexosProcessosVinculadosPeloReferencia(@RequestBody List<UUID> idsProcessosSelecionados) {
        // Reads the ids as a JSON array in the body and makes the same controller call as GET
        // /anexo-processos, but on the injected instance.
        return referenciaProcessoControlador.buscarAnexoPorIdsProcesso(idsProcessosSelecionados,null);
    }

    @AcessoPublico
    @PostMapping({"/anexos-processos-ocorrencia"})
    public ReferenciaProcessoAnexoVO buscarAnexosProcessosVinculadosParaOcorrencia(@RequestBody List<UUID> idsProcessosSelecionados) {
        // Body-based counterpart of GET /anexo-processos-ocorrencia, on the injected controller.
        return referenciaProcessoControlador.buscarAnexoPorIdsProcessoParaOcorrencia(idsProcessosSelecionados,null);
    }

    @AcessoPublico
    @GetMapping({"/processos-vinculados-e-referencia/{idProcessoTramitacao}"})
    public ProcessoFormularioListagem buscarProcessosVinculadosEReferencia(@PathVariable String idProcessoTramitacao) {
        // Calls the two-argument overload with true, whereas /processos-vinculados uses the
        // one-argument form on a new controller.
        return referenciaProcessoControlador.buscarProcessosVinculadosPorIdProcesso(idProcessoTramitacao, true);
    }

    @AcessoPublico
    @GetMapping({"/buscar-processos-que-referenciam/{idProcesso}"})
    public ProcessoFormularioListagem buscarProcessosQueReferenciam(@PathVariable("idProcesso") UUID idProcesso) {
        // Takes a UUID id and uses a new controller built with the current sessaoJwt.
        return new ReferenciaProcessoControlador(sessaoJwt).buscarProcessosQueReferenciam(idProcesso);
    }

}
