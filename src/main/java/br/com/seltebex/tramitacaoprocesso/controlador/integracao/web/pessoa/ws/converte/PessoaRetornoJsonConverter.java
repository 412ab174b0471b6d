/*
 * Converts PessoaRetornoSucessoVO to and from JSON with a default Gson instance created on each
 * call, keeping no state between conversions.
 */
package br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.converte;

import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.vo.PessoaRetornoSucessoVO;
import br.com.seltebex.tramitacaoprocesso.webservice.interfaces.IJsonWebConvertible;

import com.google.gson.Gson;

/**
 * Conversor de JSON de objetos PessoaRetornoSucessoVO.
 *
 */
public class PessoaRetornoJsonConverter implements IJsonWebConvertible<PessoaRetornoSucessoVO> {

  @Override
  public String toJsonWeb(PessoaRetornoSucessoVO modelo) {

    Gson gson = new Gson();
    return gson.toJson(modelo);

  }

  @Override
  public PessoaRetornoSucessoVO jsonWebToModel(String wsMensagem) {

    // A plain class literal is enough here because PessoaRetornoSucessoVO is not generic, unlike
    // the parameter converter's wrapper type.
    return new Gson().fromJson(wsMensagem, PessoaRetornoSucessoVO.class);
  }

}
