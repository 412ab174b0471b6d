/*
 * Exposes two POST endpoints under /um-cinco-meia that record an occurrence on the process whose
 * id is in the path. Both carry @AcessoPublico and hand the body to ProcessoControlador.gravar,
 * built with the inherited sessaoJwt. They differ only in whether a client id from the path
 * reaches gravar.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.interfaces.AcessoPublico;
import br.com.seltebex.tramitacaoprocesso.controller.processo.OcorrenciaProcessoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoControlador;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.UUID;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/um-cinco-meia")
public class TramitacaoProcessoUmCincoMeiaRest extends TramitacaoProcessoBaseRest {
  public TramitacaoProcessoUmCincoMeiaRest() {
    super("TramitacaoProcessoUmCincoMeiaRest");
  }

  @AcessoPublico
  @PostMapping(value = "/{id}/ocorrencia")
  public EsMensagens gravarOcorrencia(@PathVariable("id") UUID idProcesso, @RequestBody OcorrenciaProcessoVO ocorrencia) {
    // This route has no client id segment, so gravar receives null as its third argument.
    return (new ProcessoControlador(sessaoJwt)).gravar(idProcesso, ocorrencia, null);
  }

  @AcessoPublico
  @PostMapping(value = "/{id}/{idCliente}/ocorrencia")
  public EsMensagens gravarOcorrencia(@PathVariable("id") UUID idProcesso, @PathVariable("idCliente") UUID idCliente,
                                                 @RequestBody OcorrenciaProcessoVO ocorrencia, Integer codEntidade) {
    // Forwards the client id taken from the path as gravar's third argument, where the shorter
    // route passes null.
    return (new ProcessoControlador(sessaoJwt)).gravar(idProcesso, ocorrencia, idCliente);
  }
}
