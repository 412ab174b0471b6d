/*
 * Provides /arquivo-publico endpoints to page through concluded or suspended processes and through
 * archived ones, and to archive or unarchive processes in bulk. Each handler delegates to a newly
 * built ArquivoPublicoControlador. The listing handlers pass the raw sort and filter query strings
 * through TramitacaoProcessoSortConverter and TramitacaoProcessoFilterConverter before paging. The
 * bulk operations take process ids as a JSON array of strings.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.tramitacaoprocesso.controller.processo.arquivo.publico.ArquivoPublicoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.arquivo.publico.ArquivoPublicoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.processo.arquivo.publico.PesquisaArquivoPublico;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoFilterConverter;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoSortConverter;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/arquivo-publico")
public class TramitacaoProcessoArquivoPublicoRest extends TramitacaoProcessoBaseRest {

    public TramitacaoProcessoArquivoPublicoRest() {
        super("TramitacaoProcessoArquivoPublicoRest");
    }

    /**
     * Unannotated parameters bind from the query string by name: skip and take are null when
     * absent, and PesquisaArquivoPublico is filled from matching query parameters, e.g.
     * ?skip=20&take=10 passes 20 and 10 to the controller.
     */
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/listar-processos-concluidos-suspensos")
    public ArquivoPublicoFormularioListagem listarProcessosConcluidosSuspenso(PesquisaArquivoPublico arquivoPublico,
                                                                              Integer skip,
                                                                              Integer take,
                                                                              String sort,
                                                                              String filter) {
        return new ArquivoPublicoControlador(sessaoJwt).buscarProcessos(arquivoPublico,
                skip,
                take,
                TramitacaoProcessoSortConverter.convert(sort),
                TramitacaoProcessoFilterConverter.convert(filter));
    }

    /**
     * Same paging contract as above but with no search object, so only sort and filter narrow the
     * archived list.
     */
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping(value = "/listar-processos-arquivados")
    public ArquivoPublicoFormularioListagem listarProcessosArquivados(Integer skip,
                                                                      Integer take,
                                                                      String sort,
                                                                      String filter) {
        return new ArquivoPublicoControlador(sessaoJwt).buscarProcessosArquivados(
                skip,
                take,
                TramitacaoProcessoSortConverter.convert(sort),
                TramitacaoProcessoFilterConverter.convert(filter));
    }

    /**
     * Returns no body, so Spring replies with an empty success response; problems surface only as
     * exceptions thrown by the controller.
     */
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
    @PutMapping(value = "/arquivar-processos")
    public void arquivarProcessos(@RequestBody List<String> processos) {
        new ArquivoPublicoControlador(sessaoJwt).arquivarProcessos(processos);
    }

    /**
     * Unlike archiving, unarchiving returns the controller's messages to the caller.
     */
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
    @PutMapping(value = "/desarquivar-processos")
    public EsMensagens desarquivarProcessos(@RequestBody List<String> processos) {
        return new ArquivoPublicoControlador(sessaoJwt).desarquivarProcessos(processos);
    }

}
