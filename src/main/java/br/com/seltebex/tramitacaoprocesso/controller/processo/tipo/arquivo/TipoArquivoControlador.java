/*
 * Manages file types for the client resolved from the JWT session for the shared TIPO_ARQUIVO
 * table: paged listing, lookup, creation, update, deletion and the list of accepted formats. Every
 * method opens its own Conexao in try-with-resources and works through TipoArquivoDAO, so no state
 * is kept between calls besides the session. Writes run between beginTransaction and
 * commitTransaction, roll back on any exception and report the outcome as EsMensagens instead of
 * throwing. cadastrar and atualizar run validarTipoArquivo before writing, and excluir turns a
 * failed delete into a readable message through tratarErroAoExcluir.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.arquivo;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.VariavelSistema;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.arquivo.FormatoArquivoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.arquivo.TipoArquivoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.arquivo.TipoArquivoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoFluxoProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.front.OpcaoParaSelect;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.front.paginacao.Pagina;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.hibernate.exception.ConstraintViolationException;
import org.springframework.stereotype.Service;

@Service
public class TipoArquivoControlador {

  /**
   * Suffix of the foreign key from flow types to file types; a delete that fails on a constraint
   * whose lowercased name ends with it is reported as the type still being in use.
   */
  private static final String FK_TIPOFLUXO_TIPOARQUIVO = "fk_tipofluxo_tipoarquivo";

  private TramitacaoProcessoSessaoJwt sessaoJwt;

  public TipoArquivoControlador(TramitacaoProcessoSessaoJwt sessaoJwt) {
    this.sessaoJwt = sessaoJwt;
  }

  /**
   * Carrega a lista de tipos de arquivo.
   *
   * @param skip     Índice para a busca
   * @param take     Linhas/Registros por página
   * @param orderBy  Ordenação da lista
   * @param filter   Filtro
   * @param idCliente Cliente
   * @return TipoArquivoFormularioListagem
   */
  public TipoArquivoFormularioListagem carregarTelaListagem(Integer skip, Integer take, String orderBy, String filter, UUID idCliente) {
    TipoArquivoFormularioListagem formulario = new TipoArquivoFormularioListagem();

    // The session-derived client is the default; a non-null idCliente argument replaces it.
    UUID idClienteTipoArquivo = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.TIPO_ARQUIVO);
    if (idCliente != null) {
      idClienteTipoArquivo = idCliente;
    }

    Integer numeroPaginaAtual = 1;

    // A missing page size falls back to VariavelSistema.LINHAS_DA_TABELAS.
    if (take == null) {
      take = VariavelSistema.LINHAS_DA_TABELAS;
    }

    // Converts the zero-based row offset to a one-based page number with integer division: skip 20
    // and take 10 give page 3, and skip 25 also gives 3. A null or zero skip keeps page 1.
    if (skip != null && skip > 0) {
      numeroPaginaAtual = skip / take + 1;
    }

    Pagina<TipoArquivoModel> paginaTiposArquivo;
    // The connection closes before the records are mapped, so the mapping below works only on the
    // page already loaded.
    try (Conexao conexao = new Conexao(sessaoJwt)) {
      paginaTiposArquivo = new TipoArquivoDAO(conexao).listarTipoArquivoPaginadoPorIdClienteEPaginaERegistroPorPagina(idClienteTipoArquivo, numeroPaginaAtual, take, orderBy, filter);
    }

    // Data holds only the current page's rows, while totalCount is the DAO's total across all
    // pages, which the caller needs to size its pager.
    formulario.setData(paginaTiposArquivo.getRegistros().stream().map(tipo -> new TipoArquivoListagemVO(tipo)).collect(Collectors.toList()));
    formulario.setTotalCount(paginaTiposArquivo.getQuantidadeTotal());

    return formulario;
  }

  /**
   * Buscar o tipo de arquivo pelo identificador.
   *
   * @param idTipoArquivo   Identificador do tipo de arquivo
   * @param tipoFluxoProcesso Identificador do tipo de fluxo de processo
   * @return TipoArquivoFormulario
   */
  public TipoArquivoFormulario buscar(UUID idTipoArquivo, UUID tipoFluxoProcesso) {
    TipoArquivoFormulario formulario = new TipoArquivoFormulario();
    UUID idClienteTipoArquivo = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.TIPO_ARQUIVO);
    EsMensagens esMensagens = new EsMensagens();

    TipoArquivoModel tipoArquivo;
    try (Conexao conexao = new Conexao(sessaoJwt)) {
      TipoArquivoDAO tipoArquivoDao = new TipoArquivoDAO(conexao);

      tipoArquivo = tipoArquivoDao.buscarTipoArquivoPorIdTipoArquivo(idTipoArquivo);
      boolean tipoFluxoTramitaEntreEntidades = false;

      // Without a flow type id the cross-entity flag stays false, so only the session client's
      // types are visible.
      if (tipoFluxoProcesso != null) {
        TipoFluxoProcessoDAO tipofluxodao = new TipoFluxoProcessoDAO(conexao);
        tipoFluxoTramitaEntreEntidades = tipofluxodao.tipoFluxoTramitaEntreEntidades(tipoFluxoProcesso);
      }

      // A type belonging to another client is still returned when tipoFluxoTramitaEntreEntidades
      // is true for the given flow type; otherwise it is treated as not found.
      if (tipoArquivo == null || (!tipoArquivo.getIdCliente().equals(idClienteTipoArquivo) && !tipoFluxoTramitaEntreEntidades)) {
        esMensagens.adicionarNovoErro("Tipo de Arquivo não encontrado.");
        formulario.setEsMensagens(esMensagens);
        // The error form keeps the empty TipoArquivoVO from the TipoArquivoFormulario constructor,
        // so callers must check its messages rather than the VO.
        return formulario;
      }
    }

    TipoArquivoVO tipoArquivoVO = new TipoArquivoVO(tipoArquivo);
    // User names are resolved after the connection is closed; the updater name is looked up only
    // when an updater id is set, leaving it unset for records never updated.
    tipoArquivoVO.setUsuarioCriador(new ContaControlador().obterNomeUsuario(tipoArquivo.getIdUsuarioCriador()));

    if (tipoArquivo.getIdUsuarioAtualizador() != null) {
      tipoArquivoVO.setUsuarioAtualizador(new ContaControlador().obterNomeUsuario(tipoArquivo.getIdUsuarioAtualizador()));
    }

    formulario.setTipoArquivo(tipoArquivoVO);

    return formulario;
  }

  /**
   * Valida o formulário para validações básicas.
   *
   * @param tipoArquivo VO
   * @return EsMensagens
   */
  public EsMensagens validarTipoArquivo(TipoArquivoVO tipoArquivo) {
    EsMensagens esMensagens = new EsMensagens();

    // Checks do not stop at the first failure, so a null name and null formats yield two errors
    // together.
    if (tipoArquivo.getTipoArquivo() == null) {
      esMensagens.adicionarNovoErro("Tipo do Arquivo é obrigatório.");
    } else if (tipoArquivo.getTipoArquivo().length() > 255) {
      esMensagens.adicionarNovoErro("Tipo do Arquivo excede o tamanho máximo (255).");
    }

    if (tipoArquivo.getFormatoAceito() == null) {
      esMensagens.adicionarNovoErro("Formatos aceitos é obrigatório.");
    }

    return esMensagens;
  }

  /**
   * Cadastrar tipo de arquivo no banco.
   *
   * @param formulario FormularioVO
   * @return EsMensagens
   */
  public EsMensagens cadastrar(TipoArquivoFormulario formulario) {
    // A null form is replaced by one with an empty VO, so getTipoArquivo() below is not null and
    // the missing fields are reported by validation.
    if (formulario == null) {
      formulario = new TipoArquivoFormulario();
    }

    EsMensagens esMensagens = new EsMensagens();
    UUID idClienteTipoArquivo = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.TIPO_ARQUIVO);

    TipoArquivoModel tipoArquivo = new TipoArquivoModel();
    tipoArquivo = formulario.getTipoArquivo().popularTipoArquivoModelAtravesDoFormulario(tipoArquivo);
    // The client id always comes from the session, overriding whatever the form populated.
    tipoArquivo.setIdCliente(idClienteTipoArquivo);

    try (Conexao conexao = new Conexao(sessaoJwt)) {
      // Validation runs inside the try so an early return still closes the connection.
      esMensagens.adicionar(validarTipoArquivo(formulario.getTipoArquivo()));
      if (esMensagens.contemErro()) {
        return esMensagens;
      }

      TipoArquivoDAO tipoArquivoDao = new TipoArquivoDAO(conexao);

      conexao.beginTransaction();
      try {
        // The new code is the client's last code plus one, read and written in the same
        // transaction: a last code of 7 gives 8.
        Integer codigo = tipoArquivoDao.buscarUltimoCodigoPorIdCliente(idClienteTipoArquivo);
        tipoArquivo.setCodigo(codigo + 1);

        tipoArquivo = tipoArquivoDao.gravar(tipoArquivo);
        conexao.commitTransaction();

        esMensagens.adicionarNovoSucessoInsercao();
      } catch (Exception e) {
        conexao.rollbackTransaction();
        esMensagens.adicionarNovoErro(e);
      }
    }

    return esMensagens;
  }

  /**
   * Atualizar tipo de arquivo.
   *
   * @param idTipoArquivo   Identificador do tipo de arquivo.
   * @param formulario FormularioVO
   * @return EsMensagens
   */
  public EsMensagens atualizar(UUID idTipoArquivo, TipoArquivoFormulario formulario) {
    if (formulario == null) {
      formulario = new TipoArquivoFormulario();
    }

    UUID idClienteTipoArquivo = new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.TIPO_ARQUIVO);
    EsMensagens esMensagens = new EsMensagens();

    try (Conexao conexao = new Conexao(sessaoJwt)) {
      TipoArquivoDAO tipoArquivoDao = new TipoArquivoDAO(conexao);

      TipoArquivoModel tipoArquivo = tipoArquivoDao.buscarTipoArquivoPorIdTipoArquivo(idTipoArquivo);
      // The not-found error is gathered with the validation errors and both are returned together;
      // since it sets contemErro, a null tipoArquivo never reaches the populate step.
      if (tipoArquivo == null || !tipoArquivo.getIdCliente().equals(idClienteTipoArquivo)) {
        esMensagens.adicionarNovoErro("Tipo de Arquivo não encontrado.");
      }

      esMensagens.adicionar(validarTipoArquivo(formulario.getTipoArquivo()));
      if (esMensagens.contemErro()) {
        return esMensagens;
      }

      tipoArquivo = formulario.getTipoArquivo().popularTipoArquivoModelAtravesDoFormulario(tipoArquivo);

      conexao.beginTransaction();
      try {
        tipoArquivo = tipoArquivoDao.gravar(tipoArquivo);
        conexao.commitTransaction();

        esMensagens.adicionarNovoSucessoAtualizacao();
      } catch (Exception e) {
        conexao.rollbackTransaction();
        esMensagens.adicionarNovoErro(e);
      }
    }

    return esMensagens;
  }

  /**
   * Exclui o tipo de arquivo através do id do tipo de arquivo.
   *
   * @param idTipoArquivo Identificador do tipo de arquivo.
   * @return EsMensagens
   */
  public EsMensagens excluir(UUID idTipoArquivo) {
    UUID idClienteTipoArquivo = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.TIPO_ARQUIVO);
    EsMensagens esMensagens = new EsMensagens();

    try (Conexao conexao = new Conexao(sessaoJwt)) {
      TipoArquivoDAO tipoArquivoDao = new TipoArquivoDAO(conexao);

      TipoArquivoModel tipoArquivo = tipoArquivoDao.buscarTipoArquivoPorIdTipoArquivo(idTipoArquivo);

      // Records of another client are treated as not found, so they cannot be deleted through this
      // client's session.
      if (tipoArquivo == null || !tipoArquivo.getIdCliente().equals(idClienteTipoArquivo)) {
        esMensagens.adicionarNovoErro("Tipo de Arquivo não encontrado.");
      }

      if (esMensagens.contemErro()) {
        return esMensagens;
      }

      conexao.beginTransaction();
      try {
        tipoArquivoDao.excluir(tipoArquivo);
        conexao.commitTransaction();

        esMensagens.adicionarNovoSucessoExclusao();
      } catch (Exception e) {
        conexao.rollbackTransaction();

        // The raw exception is not added directly; tratarErroAoExcluir turns it into a message.
        esMensagens.adicionar(tratarErroAoExcluir(e));
      }
    }

    return esMensagens;
  }

  /**
   * Trata o erro ao excluir tipo de arquivo.
   *
   * @param e Exception.
   * @return EsMensagens
   */
  private EsMensagens tratarErroAoExcluir(Exception e) {
    EsMensagens esMensagens = new EsMensagens();

    try {
      // Only a ConstraintViolationException cause is inspected; any other cause type makes the
      // cast throw, and the outer catch gives the generic message with the original exception's
      // text.
      ConstraintViolationException constraintViolationException = (ConstraintViolationException) e.getCause();
      if (constraintViolationException != null) {
        String constraintName = constraintViolationException.getConstraintName();
        if (constraintName != null && !constraintName.isBlank()) {
          // Lowercasing plus endsWith lets prefixed or upper-case names such as
          // SCHEMA.FK_TIPOFLUXO_TIPOARQUIVO match.
          if (constraintName.toLowerCase().endsWith(FK_TIPOFLUXO_TIPOARQUIVO)) {
            esMensagens.adicionarNovoErro("Tipo de arquivo está sendo utilizado no Tipo e Fluxo do Processo. Exclusão não permitida.");
          } else {
            esMensagens.adicionarNovoErro("Erro ao excluir o Tipo de arquivo. " + e.getMessage());
          }
        } else {
          esMensagens.adicionarNovoErro("Erro ao excluir o Tipo de arquivo. " + e.getMessage());
        }
      } else {
        esMensagens.adicionarNovoErro("Erro ao excluir o Tipo de arquivo. " + e.getMessage());
      }
    } catch (Exception ex) {
      esMensagens.adicionarNovoErro("Erro ao excluir o Tipo de arquivo. " + e.getMessage());
    }

    return esMensagens;
  }

  /**
   * Lista os formatos para um combo box.
   *
   * @return List
   */
  public List<OpcaoParaSelect> listarFormatoArquivo() {
    List<FormatoArquivoModel> formatos = new ArrayList<>();

    try(Conexao conexao = new Conexao(sessaoJwt)) {
      TipoArquivoDAO tipoDao = new TipoArquivoDAO(conexao);
      formatos = tipoDao.listarFormatoArquivo();
    }

    // Each format becomes a select option built from its id and description, in the order the DAO
    // returned them.
    List<OpcaoParaSelect> retorno = formatos.stream()
        .map(formato -> new OpcaoParaSelect(formato.getIdFormatoArquivo(), formato.getDescricao()))
        .collect(Collectors.toList());

    return retorno;
  }
}
