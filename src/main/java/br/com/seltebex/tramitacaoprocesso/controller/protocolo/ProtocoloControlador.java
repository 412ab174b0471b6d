/*
 * Builds the printable protocol receipt for one process as a PDF written to the HTTP response. It
 * opens one connection, and DAOs sharing that connection read the process, its main applicant and
 * the client's coat of arms. A single ProtocoloImpressaoVO is filled from them and header values
 * go into a parameter map. Both are then handed to RelatorioControlador together with the compiled
 * protocol template. The session's user id only decides whether the operator fields are filled.
 */
package br.com.seltebex.tramitacaoprocesso.controller.protocolo;

import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.AplicacaoTramitacaoProcessoBackend;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.RelatorioControlador;
import br.com.seltebex.tramitacaoprocesso.model.brasao.BrasaoDAO;
import br.com.seltebex.tramitacaoprocesso.model.brasao.BrasaoModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.TipoPessoa;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoCaracteristica;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;

import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProtocoloControlador {

  private static final Logger log = LoggerFactory.getLogger(ProtocoloControlador.class);

  /**
   * Only its user id is read, to name the operator printed on the receipt.
   */
  private TramitacaoProcessoSessaoJwt sessaoJwt;

  public ProtocoloControlador(TramitacaoProcessoSessaoJwt sessaoJwt) {
    this.sessaoJwt = sessaoJwt;
  }

  /**
   * The connection is opened in try-with-resources, so it closes after the report has been
   * written, and also when an exception escapes. If the id finds no process, the method fails at
   * the first use of processo.
   */
  public void gerarProtocoloJasperPDF(UUID idProcesso, HttpServletResponse response) {

    List<ProtocoloImpressaoVO> protocolo = new ArrayList<>();
    try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO)) {
      ProcessoDAO processoDAO = new ProcessoDAO(conexao);
      ProcessoRequerenteDAO processoRequerenteDAO = new ProcessoRequerenteDAO(conexao);
      BrasaoDAO brasaoDAO = new BrasaoDAO(conexao);

      ProcessoModel processo = processoDAO.buscarProcessoPorIdProcesso(idProcesso);
      ProcessoRequerenteModel requerentePrincipal = processoRequerenteDAO.buscarProcessoRequerentePrincipalPorIdProcesso(idProcesso);

      ProtocoloImpressaoVO item = new ProtocoloImpressaoVO();

      item.setAssunto(processo.getTipoProcesso().getTipoProcesso());

      // The month is written out in full in the JVM's default locale, with the literal "de"
      // between parts and a closing period.
      SimpleDateFormat dateFormat = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy.");
      String data = dateFormat.format(processo.getDataCriacao());

      item.setDataProcesso(data);
      item.setNrProcesso(processo.getCodigo());

      TipoCaracteristica tipoCaracteristica = processo.getTipoProcesso().getTipoCaracteristica();
      // Form-type processes print a fixed description instead of their own text.
      if (TipoCaracteristica.FORMULARIO.equals(tipoCaracteristica)) {
        item.setDsProcesso("Processo com característica formulário");
      } else {
        item.setDsProcesso(processo.getDescricaoProcesso());
      }

      item.setNrExercicio(processo.getExercicio());

      // This branch is tested first, so an anonymous process masks every contact and document
      // field with the enum description even when a main applicant exists.
      if (TipoCaracteristica.ANONIMO.equals(processo.getTipoProcesso().getTipoCaracteristica())) {
        String anonimo = TipoCaracteristica.ANONIMO.getDescricao();
        item.setDsEmailContato(anonimo);
        item.setNmContato(anonimo);
        item.setNomeDoc(anonimo);
        item.setNomeRequerente(anonimo);
        item.setNrCelularContato(anonimo);
        item.setNrDoc(anonimo);
        item.setNrTelefoneContato(anonimo);
      } else if (requerentePrincipal != null) {
        item.setDsEmailContato(requerentePrincipal.getEmail());
        item.setNmContato(requerentePrincipal.getNome());
        // The label is "CPF:" for a natural person and "CNPJ:" for a legal entity; any other type
        // leaves it null.
        item.setNomeDoc(TipoPessoa.FISICA.equals(requerentePrincipal.getTipoPessoa()) ? "CPF:" : TipoPessoa.JURIDICA.equals(requerentePrincipal.getTipoPessoa()) ? "CNPJ:" : null);
        item.setNomeRequerente(requerentePrincipal.getNome());
        item.setNrCelularContato(requerentePrincipal.getCelular());
        item.setNrDoc(requerentePrincipal.getCpfCnpj());
        item.setNrTelefoneContato(requerentePrincipal.getTelefone());
      } else {
        // With no main applicant, contact data comes from the requesting location, and each field
        // is null when that location is absent; the document label and number stay unset.
        item.setDsEmailContato(processo.getLocalRequisicao() != null ? processo.getLocalRequisicao().getEmail() : null);
        item.setNmContato(processo.getLocalRequisicao() != null ? processo.getLocalRequisicao().getNome() : null);
        item.setNomeRequerente(processo.getLocalRequisicao() != null ? processo.getLocalRequisicao().getNome() : null);
        item.setNrCelularContato(processo.getLocalRequisicao() != null ? processo.getLocalRequisicao().getCelular() : null);
        item.setNrTelefoneContato(processo.getLocalRequisicao() != null ? processo.getLocalRequisicao().getTelefone() : null);
      }

      String nomeUsuario = null;
      // Without a user id in the session, operador and usuarioLogado stay null.
      if (sessaoJwt.getIdUsuario() != null) {
      	nomeUsuario = new ContaControlador().obterNomeUsuario(sessaoJwt.getIdUsuario());
      }

      if (nomeUsuario != null) {
        // The operator line is the user name, a space, then the current timestamp as dd/MM/yyyy
        // HH:mm:ss.
        item.setOperador(nomeUsuario + " " + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(TreatDate.getAgoraTimestamp()));
        item.setUsuarioLogado(nomeUsuario);
      }

      item.setVersaoSistema(AplicacaoTramitacaoProcessoBackend.VERSAO);

      String nomeEntidade = new ContaControlador().obterNomeCliente(processo.getIdCliente());
      if (nomeEntidade != null) {
        item.setEntidadeNome(nomeEntidade);
      }

      // NOME_ENTIDADE is added only when the client name was found, so the template gets no such
      // key otherwise.
      HashMap<String, Object> parameters = new HashMap<>();
      if (nomeEntidade != null) {
        parameters.put("NOME_ENTIDADE", nomeEntidade);
      }
      BrasaoModel brasao = brasaoDAO.buscarBrasaoPorIdCliente(processo.getIdCliente());
      if (brasao != null) {
        // Each parameter gets its own stream over the same image bytes, because reading a
        // ByteArrayInputStream consumes it.
        try (InputStream imagem = new ByteArrayInputStream(brasao.getImagem());
             InputStream imagem2 = new ByteArrayInputStream(brasao.getImagem())) {
          parameters.put("IMAGEM", imagem);
          parameters.put("IMAGEM2", imagem2);
        } catch (IOException e) {
          log.error("Erro ao incluir brasão no relatório", e);
        }
      }

      // The data source is this one-item list, so the report renders exactly one protocol row.
      protocolo.add(item);

      // The template is looked up under /relatorio/protocolo and the resulting PDF is written to
      // response.
      new RelatorioControlador().gerarJasperPDF(parameters, "/relatorio/protocolo",
          "rptProcessoProtocolo.jasper", protocolo, response);
    }
  }
}
