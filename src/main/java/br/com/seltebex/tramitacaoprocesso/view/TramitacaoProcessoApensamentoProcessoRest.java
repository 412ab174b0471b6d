/*
 * Serves /apensamento-processo endpoints that look up a process to be attached by its codigo and
 * exercicio and save attachment changes. Each call builds a new ApensamentoProcessoControlador
 * from the inherited sessaoJwt. The two lookups share one controller method and differ only in
 * whether an idProcessoPrincipal is supplied.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.tramitacaoprocesso.controller.processo.apensamento.ApensamentoProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.apensamento.ApensamentoProcessoFormulario;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.UUID;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/apensamento-processo")
public class TramitacaoProcessoApensamentoProcessoRest extends TramitacaoProcessoBaseRest {

    public TramitacaoProcessoApensamentoProcessoRest() {
        super("TramitacaoProcessoApensamentoProcessoRest");
    }

    /**
     * Both numeric segments bind to Integer, so a non-numeric segment fails conversion before this
     * method runs; the inherited request is forwarded with the ids.
     */
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping("/processo/{codigo}/{exercicio}/{idProcessoPrincipal}")
    public ApensamentoProcessoFormulario buscarProcesso(@PathVariable("codigo") Integer codigo,
                                                               @PathVariable("exercicio") Integer exercicio,
                                                               @PathVariable("idProcessoPrincipal") UUID idProcessoPrincipal) {
        return new ApensamentoProcessoControlador(sessaoJwt).buscar(codigo, exercicio, idProcessoPrincipal, request);

    }

    /**
     * Without the principal segment the controller gets null in that position, e.g. /processo/15/7
     * calls buscar(15, 7, null, request).
     */
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping("/processo/{codigo}/{exercicio}")
    public ApensamentoProcessoFormulario buscarProcesso(@PathVariable("codigo") Integer codigo,
                                                               @PathVariable("exercicio") Integer exercicio){
        return new ApensamentoProcessoControlador(sessaoJwt).buscar(codigo, exercicio, null, request);
    }

    /**
     * Needs change permission; the path id travels separately from the form body, and the
     * controller's messages are returned instead of the updated form.
     */
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
    @PutMapping("/{idProcesso}")
    public EsMensagens atualizar(@PathVariable("idProcesso") UUID idProcesso,
                                 @RequestBody ApensamentoProcessoFormulario formulario) {
        return new ApensamentoProcessoControlador(sessaoJwt).atualizar(idProcesso, formulario);
    }

}
