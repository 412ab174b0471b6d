/*
 * Serves the REST endpoints under /tipo-externo that create, read, update, delete and list
 * external process types, plus two helper lists for the front end's selects. Each handler declares
 * its permission level through @RequerPermissao. It then builds a new controller from the
 * sessaoJwt inherited from TramitacaoProcessoBaseRest and returns that controller's result
 * unchanged, so no controller instance is kept between requests. Raw sort and filter strings pass
 * through TramitacaoProcessoSortConverter and TramitacaoProcessoFilterConverter before any
 * controller sees them.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.externo.TipoProcessoExternoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.externo.TipoProcessoExternoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.externo.TipoProcessoExternoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.TipoFluxoProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.TipoFluxoProcessoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoFilterConverter;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoSortConverter;
import br.com.seltebex.utils.front.OpcaoParaSelect;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.List;
import java.util.UUID;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/tipo-externo")
public class TramitacaoProcessoTipoProcessoExternoRest extends TramitacaoProcessoBaseRest {
  public TramitacaoProcessoTipoProcessoExternoRest() {
    // Passes the class's own simple name to the base constructor, as the sibling controllers do
    // with theirs.
    super("TramitacaoProcessoTipoProcessoExternoRest");
  }

  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
  @GetMapping
  public TipoProcessoExternoFormularioListagem listar(Integer skip, Integer take, String sort, String filter) {
    // skip and take are Integer query parameters, so they arrive as null when the client omits
    // them. sort and filter arrive as raw strings and are converted before the listing is loaded.
    return (new TipoProcessoExternoControlador(sessaoJwt)).carregarTelaListagem(skip, take,
                                                                                TramitacaoProcessoSortConverter.convert(sort),
                                                                                TramitacaoProcessoFilterConverter.convert(filter));
  }

  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
  @GetMapping(value = "/{id}")
  public TipoProcessoExternoFormulario buscar(@PathVariable("id") UUID idTipoArquivo) {
    // Looks up a single external process type by the UUID in the path. A segment that is not a
    // valid UUID fails Spring's conversion before this method runs.
    return (new TipoProcessoExternoControlador(sessaoJwt)).buscar(idTipoArquivo);
  }

  /**
   * Creating needs the full read-alter-insert-delete level, which deletion also requires, while
   * updating needs only read-alter.
   */
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
  @PostMapping
  public EsMensagens cadastrar(@RequestBody TipoProcessoExternoFormulario formulario) {
    return (new TipoProcessoExternoControlador(sessaoJwt)).cadastrar(formulario);
  }

  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
  @PutMapping(value = "/{id}")
  public EsMensagens atualizar(@PathVariable("id") UUID idTipoProcessoExterno,
                               @RequestBody TipoProcessoExternoFormulario formulario) {
    // The id from the path and the form from the body go to the controller as separate arguments.
    return (new TipoProcessoExternoControlador(sessaoJwt)).atualizar(idTipoProcessoExterno, formulario);
  }

  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
  @DeleteMapping(value = "/{id}")
  public EsMensagens excluir(@PathVariable("id") UUID idTipoProcessoExterno) {
    return (new TipoProcessoExternoControlador(sessaoJwt)).excluir(idTipoProcessoExterno);
  }

  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
  @GetMapping(value = "/tipo-processo-combo")
  public TipoFluxoProcessoFormularioListagem listarTipoProcesso(Integer skip, Integer take, String sort, String filter) {
    // Reuses the flow-type controller's listing to fill a combo box. The fixed clause keeps only
    // rows with ativo = 'S' and interno = 'N', and the converted filter text is appended straight
    // after its trailing space. Whatever convertToCombo produces must therefore read as a
    // continuation of that condition.
    return (new TipoFluxoProcessoControlador(sessaoJwt)).carregarTelaListagem(skip, take,
                                                                              TramitacaoProcessoSortConverter.convert(sort),
                                                                              " AND ativo = 'S' AND interno = 'N' "
                                                                                  + TramitacaoProcessoFilterConverter.convertToCombo(filter));
  }

  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
  @GetMapping(value = "/listar-sim-nao")
  public List<OpcaoParaSelect> listarSimNao() {
    // Returns the yes/no options from SimNao as ready-made select entries.
    return SimNao.getOpcoes();
  }
}
