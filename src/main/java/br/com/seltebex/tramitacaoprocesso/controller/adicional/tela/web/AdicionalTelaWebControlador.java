/*
 * Backs the screen for a client's web-screen extra data: loading it for display, creating it and
 * updating it. Each method opens its own Conexao from the session in try-with-resources, so the
 * connection closes on every exit, including early returns. Data moves between model and screen
 * through the VO held by the form, and failed writes come back as EsMensagens entries rather than
 * exceptions.
 */
package br.com.seltebex.tramitacaoprocesso.controller.adicional.tela.web;

import br.com.seltebex.autorizacao.util.constantes.SistemaIds;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.model.adicional.tela.web.AdicionalTelaWebDAO;
import br.com.seltebex.tramitacaoprocesso.model.adicional.tela.web.AdicionalTelaWebModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.UUID;

public class AdicionalTelaWebControlador {

  private TramitacaoProcessoSessaoJwt sessaoJwt;

  public AdicionalTelaWebControlador(TramitacaoProcessoSessaoJwt sessaoJwt) {
    this.sessaoJwt = sessaoJwt;
  }

  /**
   * The client id comes from the caller here, while both write methods take it from the session.
   */
  public AdicionalTelaWebFormulario buscar(UUID idCliente) {
    AdicionalTelaWebFormulario formulario = new AdicionalTelaWebFormulario();

    try (Conexao conexao = new Conexao(sessaoJwt)) {
      AdicionalTelaWebDAO adicionalTelaWebDao = new AdicionalTelaWebDAO(conexao);

      AdicionalTelaWebModel adicionalTelaWeb =
          adicionalTelaWebDao.buscarAdicionalTelaWebModelPorIdCliente(idCliente);

      if (adicionalTelaWeb != null) {
        AdicionalTelaWebVO adicionalTelaWebVo = new AdicionalTelaWebVO(adicionalTelaWeb);
        formulario.setAdicionalTelaWeb(adicionalTelaWebVo);
      } else {
        // With no stored record the form still gets a VO, but only the description is set, so the
        // id, address and both times stay null.
        String descricaoPadrao =
            "Este é um canal onde você pode realizar a abertura de processos, acompanhar \n"
                + "e consultar os serviços e solicitações que precisa do seu município";

        adicionalTelaWeb = new AdicionalTelaWebModel();
        adicionalTelaWeb.setDescricao(descricaoPadrao);

        AdicionalTelaWebVO adicionalTelaWebVo = new AdicionalTelaWebVO(adicionalTelaWeb);
        formulario.setAdicionalTelaWeb(adicionalTelaWebVo);
      }
    }

    return formulario;
  }

  public EsMensagens cadastrar(AdicionalTelaWebFormulario formulario) {
    // The owner comes from the session, never from the form, so a record cannot be saved under
    // another client.
    UUID idCliente = sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO);

    EsMensagens esMensagens = new EsMensagens();

    try (Conexao conexao = new Conexao(sessaoJwt)) {
      AdicionalTelaWebDAO adicionalTelaWebDao = new AdicionalTelaWebDAO(conexao);

      // Filling a blank model copies only the description, address and times, so no id from the
      // form reaches gravar.
      AdicionalTelaWebModel adicionalTelaWeb =
          formulario.getAdicionalTelaWeb().popularAdicionalTelaWebModelAtravesDoFormulario(
              new AdicionalTelaWebModel());

      adicionalTelaWeb.setIdCliente(idCliente);

      // The transaction covers only gravar. On failure it is rolled back, the exception becomes an
      // error message, and the method still returns normally.
      conexao.beginTransaction();

      try {
        adicionalTelaWeb = adicionalTelaWebDao.gravar(adicionalTelaWeb);

        conexao.commitTransaction();
        esMensagens.adicionarNovoSucessoAtualizacao();
      }
      catch (Exception e) {
        conexao.rollbackTransaction();
        esMensagens.adicionarNovoErro(e);
        e.printStackTrace();
      }
    }

    return esMensagens;
  }

  public EsMensagens atualizar(UUID idAdicionalTelaWeb, AdicionalTelaWebFormulario formulario) {
    UUID idCliente = sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO);

    EsMensagens esMensagens = new EsMensagens();

    try (Conexao conexao = new Conexao(sessaoJwt)) {
      AdicionalTelaWebDAO adicionalTelaWebDao = new AdicionalTelaWebDAO(conexao);

      AdicionalTelaWebModel adicionalTelaWeb =
          adicionalTelaWebDao.buscarAdicionalTelaWebModelPorIdClienteEIdAdicionalTelaWeb(
              idCliente, idAdicionalTelaWeb);

      // A missing record, or one owned by another client, returns an error before any transaction
      // is opened.
      if (adicionalTelaWeb == null || !(adicionalTelaWeb.getIdCliente().equals(idCliente))) {
        return esMensagens.adicionarNovoErro("Adicional tela web não encontrada.");
      }

      // Form values overwrite the loaded model in place, so its stored id and client id are kept.
      adicionalTelaWeb =
          formulario.getAdicionalTelaWeb().popularAdicionalTelaWebModelAtravesDoFormulario(
              adicionalTelaWeb);

      conexao.beginTransaction();

      try {
        adicionalTelaWeb = adicionalTelaWebDao.gravar(adicionalTelaWeb);

        conexao.commitTransaction();
        esMensagens.adicionarNovoSucessoAtualizacao();
      }
      catch (Exception e) {
        conexao.rollbackTransaction();
        esMensagens.adicionarNovoErro(e);
        e.printStackTrace();
      }
    }

    return esMensagens;
  }

}
