/*
 * REST endpoints under /aceite for the electronic acceptance of processes: list them, fetch one,
 * and accept or reject it. Each handler builds a new ProcessoControlador from the inherited
 * sessaoJwt, so no controller state is carried between requests. Where the controller takes it,
 * the handler also passes the inherited request. Listing and fetching are marked for read
 * permission, and accepting and rejecting for read-and-alter permission.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoFilterConverter;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoSortConverter;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.UUID;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/aceite")
public class TramitacaoProcessoAceiteEletronicoRest extends TramitacaoProcessoBaseRest {

    public TramitacaoProcessoAceiteEletronicoRest() {
        super("TramitacaoProcessoAceiteEletronicoRest");
    }

    /**
     * skip, take, sort and filter have no annotation, so Spring binds them from query parameters
     * of the same name and leaves them null when absent. The call differs from the
     * /alteracao-cadastral listing only in its first two arguments: false and null here, true and
     * false there.
     */
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping
    public ProcessoFormularioListagem listar(Integer skip, Integer take, String sort, String filter) {
        // Sort and filter go through the converters, as in /alteracao-cadastral.
        return new ProcessoControlador(sessaoJwt).listarProcessosTramitacao(false, null, false, skip,
                take, TramitacaoProcessoSortConverter.convertPesquisaTramitacao(sort), TramitacaoProcessoFilterConverter.convert(filter), request);
    }

    /**
     * A path id that is not a valid UUID fails conversion in Spring before the method runs.
     */
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping("/{id}")
    public ProcessoFormulario buscar(@PathVariable("id") UUID idProcesso) {
        // Only the id and the request reach the controller: the five other lookup arguments are
        // null and the final flag is false.
        return new ProcessoControlador(sessaoJwt).buscar(idProcesso, null, null, null, null, null, request, false);
    }

    /**
     * Accept and reject take the same permission and id and return the controller's EsMensagens as
     * the response body.
     */
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
    @PutMapping(value = "/aceitar/{id}")
    public EsMensagens aceitar(@PathVariable("id") UUID idProcesso) {
        return new ProcessoControlador(sessaoJwt).aceitar(idProcesso);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
    @PutMapping(value = "/rejeitar/{id}")
    public EsMensagens rejeitar(@PathVariable("id") UUID idProcesso) {
        return new ProcessoControlador(sessaoJwt).rejeitar(idProcesso);
    }
}
