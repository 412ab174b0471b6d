package br.com.seltebex.tramitacaoprocesso.controller.brasao;

import br.com.seltebex.autorizacao.util.constantes.SistemaIds;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.model.brasao.BrasaoDAO;
import br.com.seltebex.tramitacaoprocesso.model.brasao.BrasaoModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;

import java.util.UUID;

import org.springframework.stereotype.Component;

/**
 * The coat of arms of the session's client: one per client, replaced in place when sent again.
 */
@Component
public class BrasaoControlador {

  private final TramitacaoProcessoSessaoJwt sessaoJwt;

  public BrasaoControlador(TramitacaoProcessoSessaoJwt sessaoJwt) {
    this.sessaoJwt = sessaoJwt;
  }

  /**
   * The form's brasao is null when the client has none.
   */
  public BrasaoFormulario buscarBrasaoPorIdCliente() {
    UUID idCliente = sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO);
    BrasaoFormulario formulario = new BrasaoFormulario();

    try (Conexao conexao = new Conexao(sessaoJwt)) {
      // The image is a large object, which PostgreSQL reads only inside a transaction.
      conexao.beginTransaction();
      try {
        BrasaoModel brasao = new BrasaoDAO(conexao).buscarBrasaoPorIdCliente(idCliente);
        if (brasao != null) {
          formulario.setBrasao(new BrasaoVO(brasao));
        }
      } finally {
        conexao.rollbackTransaction();
      }
    }

    return formulario;
  }

  /**
   * Stores the form's coat of arms for the session's client (the client id comes from the
   * session, never from the form), updating the client's existing one. Returns the stored coat of
   * arms with the result message.
   */
  public BrasaoFormulario cadastrarBrasao(BrasaoFormulario formulario) {
    UUID idCliente = sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO);

    try (Conexao conexao = new Conexao(sessaoJwt)) {
      BrasaoDAO brasaoDAO = new BrasaoDAO(conexao);
      conexao.beginTransaction();

      try {
        BrasaoModel brasao = brasaoDAO.buscarBrasaoPorIdCliente(idCliente);
        if (brasao == null) {
          brasao = new BrasaoModel();
          brasao.setIdCliente(idCliente);
        }
        brasao = brasaoDAO.gravar(formulario.getBrasao().popularBrasaoModelAtravesDoFormulario(brasao));

        conexao.commitTransaction();
        formulario.setBrasao(new BrasaoVO(brasao));
        formulario.getEsMensagens().adicionarNovoSucessoAtualizacao();
      } catch (Exception e) {
        conexao.rollbackTransaction();
        formulario.getEsMensagens().adicionarNovoErro(e);
        e.printStackTrace();
      }
    }

    return formulario;
  }

}
