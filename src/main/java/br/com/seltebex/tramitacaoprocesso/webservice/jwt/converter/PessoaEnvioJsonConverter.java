/*
 * Maps PessoaWebVO to and from JSON with Gson's default field mapping, creating a new Gson on each
 * call; IntegradorWeb uses such a converter for the body it sends and for the reply it parses.
 */
package br.com.seltebex.tramitacaoprocesso.webservice.jwt.converter;

import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.vo.PessoaWebVO;
import br.com.seltebex.tramitacaoprocesso.webservice.interfaces.IJsonWebConvertible;

import com.google.gson.Gson;

/**
 * Conversor de JSON de objetos PessoaWebVO enviados à API web da contabilidade.
 */
public class PessoaEnvioJsonConverter implements IJsonWebConvertible<PessoaWebVO> {

  @Override
  public String toJsonWeb(PessoaWebVO pessoa) {
    return new Gson().toJson(pessoa);
  }

  @Override
  public PessoaWebVO jsonWebToModel(String wsMensagem) {
    return new Gson().fromJson(wsMensagem, PessoaWebVO.class);
  }

}
