/*
 * Backs a screen that moves a process back to an earlier situation, under /voltar-situacao. A
 * search lists processes through ProcessoControlador, and a detail request loads one process
 * through ConsultaProcessoControlador. A POST applies the change through
 * ProcessoControlador.voltarSituacao, and a combo endpoint lists the situations returned by
 * SituacaoProcesso.getSituacoesProcessoFinalizado. Reads need LOGADO_PODE_LER and the state change
 * needs LOGADO_PODE_LER_ALTERAR.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.VoltarOcorrenciaProcessoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.ConsultaProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.ConsultaProcessoFormulario;
import br.com.seltebex.tramitacaoprocesso.model.processo.SituacaoProcesso;
import br.com.seltebex.tramitacaoprocesso.view.infra.converters.TramitacaoProcessoSortConverter;
import br.com.seltebex.utils.front.OpcaoParaSelect;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/voltar-situacao")
public class TramitacaoProcessoVoltarSituacaoRest extends TramitacaoProcessoBaseRest {
  public TramitacaoProcessoVoltarSituacaoRest() {
    super("TramitacaoProcessoVoltarSituacaoRest");
  }

  @GetMapping
  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
  public ProcessoFormularioListagem pesquisar(ProcessoVO processoRequest, Integer skip, Integer take, String sort) {
    // The second and sixth arguments are fixed at false and null for this search, and the
    // inherited request is passed as the last argument.
    return (new ProcessoControlador(sessaoJwt)).listarProcessosTramitacao(processoRequest,
                                                                          false,
                                                                          skip,
                                                                          take,
                                                                          TramitacaoProcessoSortConverter.convert(sort),
                                                                          null,
                                                                          request);
  }

  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
  @GetMapping(value = "/{id}")
  public ConsultaProcessoFormulario buscar(@PathVariable("id") UUID idProcesso) {
    // Passes the inherited request along with the process id to the consultation controller.
    return (new ConsultaProcessoControlador(sessaoJwt)).buscar(idProcesso, this.request);
  }

  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
  @PostMapping(value = "/{id}")
  public EsMensagens voltarSituacao(@PathVariable("id") UUID idProcesso,
                                    @RequestBody VoltarOcorrenciaProcessoVO voltarOcorrencia) {
    // The details of the return arrive in the body as a VoltarOcorrenciaProcessoVO, and the
    // controller's messages are returned as the reply.
    return (new ProcessoControlador(sessaoJwt)).voltarSituacao(idProcesso, voltarOcorrencia);
  }

  @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
  @GetMapping("/situacao-combo")
  public List<OpcaoParaSelect> getSituacaoCombo() {
    // Each option's value is the enum constant's name() and its label is getDescricao(). Options
    // keep the order in which getSituacoesProcessoFinalizado returns them.
    return SituacaoProcesso.getSituacoesProcessoFinalizado()
        .stream()
        .map(s -> new OpcaoParaSelect(s.name(), s.getDescricao()))
        .collect(Collectors.toList());
  }
}
