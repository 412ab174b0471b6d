/*
 * Manages versioned process-type flows. Each flow is a header record plus ordered steps, the
 * tramitação locals of each step, and links to flow groups, all scoped to a client id that
 * ComumControlador resolves per shared table. Reads open a Conexao as the session user, or as
 * UsuariosHardcode.USUARIO_WS_INTEGRACAO when an explicit client id is passed, and map models into
 * VOs and paged forms. Writes first collect errors through validarTipoFluxoProcesso, then run in
 * one transaction that deactivates sibling versions, rewrites group links and steps, and calls
 * TipoProcessoExternoControlador for active flows. Each write commits only when no message is an
 * error.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo;

import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.VariavelSistema;
import br.com.seltebex.tramitacaoprocesso.controller.cliente.ClienteController;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.local.ClienteVO;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoListagemVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.externo.TipoProcessoExternoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.grupo.GrupoTipoFluxoProcessoVO;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoDAO;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.arquivo.TipoArquivoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.arquivo.TipoArquivoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcesso;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcessoLocalModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.QuemRecebeProcessoSigiloso;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.QuemVisualizaProcessoSigiloso;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoCaracteristica;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoFluxoProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoFluxoProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.grupo.GrupoTipoFluxoProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.grupo.GrupoTipoFluxoProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.grupo.TipoFluxoGrupoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.grupo.TipoFluxoGrupoModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.utils.front.OpcaoParaSelect;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.front.paginacao.Pagina;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.hibernate.exception.ConstraintViolationException;

/**
 * Each instance is bound to the session passed at construction. Every client lookup, connection
 * and user name taken by these methods comes from that session, unless a method switches to the
 * integration user.
 */
public class TipoFluxoProcessoControlador {

  /**
   * Accepted-format id that validarTipoFluxoProcesso compares a file type's format against. Steps
   * may keep their signature flags only when the chosen file type's format id matches it.
   */
  public final static Integer PDF = 2;
  /**
   * Constraint-name suffix recognised by tratarErroAoExcluir. A deletion that fails on a
   * constraint whose lowercased name ends with it is reported as the flow being in use by a
   * process.
   */
  private static final String FK_PROCESSO_TIPOFLUXPROC = "fk_processo_tipofluxproc";

  /**
   * Session of the logged-in user. It resolves client ids through ComumControlador and opens
   * connections in every method that is not given an explicit client id.
   */
  private TramitacaoProcessoSessaoJwt sessaoJwt;

  public TipoFluxoProcessoControlador(TramitacaoProcessoSessaoJwt sessaoJwt) {

    this.sessaoJwt = sessaoJwt;
  }

  /**
   * Overload without a group filter. A non-null idCliente switches to the external-access path
   * described on the six-argument version.
   */
  public TipoFluxoProcessoFormularioListagem carregarTelaListagem(Integer skip, Integer take,
      String orderBy, String filter, UUID idCliente) {

    return carregarTelaListagem(skip, take, orderBy, filter, idCliente, null);
  }

  /**
   * Session-only listing, with no client override and no group filter.
   */
  public TipoFluxoProcessoFormularioListagem carregarTelaListagem(Integer skip, Integer take,
      String orderBy, String filter) {

    return carregarTelaListagem(skip, take, orderBy, filter, null);
  }

  /**
   * Turns skip/take into a 1-based page number, resolves the client owning the shared flow table,
   * and asks the DAO for one page, optionally limited to one group. Example: skip 20 with take 10
   * gives page 3, and skip 25 also gives page 3 because integer division truncates. take must not
   * be zero when skip is positive. Each returned row is wrapped together with the resolved client
   * id.
   */
  public TipoFluxoProcessoFormularioListagem carregarTelaListagem(Integer skip, Integer take,
      String orderBy, String filter, UUID idCliente, UUID idGrupoTipoFluxo) {

    TipoFluxoProcessoFormularioListagem formulario = new TipoFluxoProcessoFormularioListagem();

    // Set only when the caller names a client explicitly. Such calls never fetch the inter-entity
    // flow ids below.
    boolean acessoExterno = false;

    Integer numeroPaginaAtual = 1;

    // A missing page size falls back to the system-wide row count before it is used as a divisor.
    if (take == null) {
      take = VariavelSistema.LINHAS_DA_TABELAS;
    }

    if (skip != null && skip > 0) {
      numeroPaginaAtual = (skip / take) + 1;
    }

    UUID idClienteTipoFluxoProcesso;

    UsuarioLogado usuario;

    // Without a client, the session decides both the table owner and the connection user. With a
    // client, the owner is resolved for that client and the connection runs as the integration
    // user.
    if (idCliente == null) {
      idClienteTipoFluxoProcesso = new ComumControlador().idClienteTabelas(sessaoJwt,
          TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);
      usuario = sessaoJwt;
    } else {
      acessoExterno = true;
      idClienteTipoFluxoProcesso = new ComumControlador().idClienteTabelas(idCliente,
          TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);
      usuario = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
    }

    Pagina<TipoFluxoProcessoModel> paginaTiposFluxos;

    try (Conexao conexao = new Conexao(usuario)) {

      List<UUID> idsTiposFluxoTramitreEntreEntidades = null;

      // Client ids returned by the inter-entity parameter. A non-empty result means this client
      // tramita entre entidades.
      List<UUID> idClientes = new ParametroDAO(conexao)
          .buscarParametroTramitaEntreEntidades(idClienteTipoFluxoProcesso);

      // Only session calls from a client with that parameter set fetch the ids of flows that
      // tramitam entre entidades. These ids go to the paged query alongside the client filter; in
      // every other case null is passed.
      if (!acessoExterno && idClientes != null && !idClientes.isEmpty()) {
        idsTiposFluxoTramitreEntreEntidades = new TipoFluxoProcessoDAO(conexao)
            .idsTipoFluxoTramitaEntreEntidadesPorIdCliente(idClienteTipoFluxoProcesso);
      }

      paginaTiposFluxos = new TipoFluxoProcessoDAO(conexao)
          .listarTipoFluxoProcessoPaginadoPorIdClienteEPaginaERegistroPorPagina(
              idClienteTipoFluxoProcesso, numeroPaginaAtual, take, orderBy, filter,
              idGrupoTipoFluxo, idsTiposFluxoTramitreEntreEntidades);
    }

    // Mapping runs after the try block has closed the connection. The total count comes from the
    // same page object, so it describes the whole filtered set, not just this page.
    formulario.setData(paginaTiposFluxos.getRegistros().stream()
        .map(tipo -> new TipoFluxoProcessoListagemVO(tipo, idClienteTipoFluxoProcesso))
        .collect(Collectors.toList()));
    formulario.setTotalCount(paginaTiposFluxos.getQuantidadeTotal());

    return formulario;
  }

  /**
   * Session overload. Ownership is checked against the session's client, with the inter-entity
   * exception.
   */
  public TipoFluxoProcessoFormulario buscar(UUID idTipoFluxoProcesso) {

    return buscar(idTipoFluxoProcesso, null);
  }

  /**
   * Loads a flow for display or editing. Both branches first load the flow by id only to learn its
   * code, then reload it by client and code, falling back to the highest version of that code. The
   * returned header and steps therefore come from whatever row those code lookups pick, not
   * necessarily the id passed. A missing or foreign flow yields a form holding only an error.
   * After either branch, the header's user names and each step local's client name are filled in.
   */
  public TipoFluxoProcessoFormulario buscar(UUID idTipoFluxoProcesso, UUID idCliente) {

    TipoFluxoProcessoFormulario formulario = new TipoFluxoProcessoFormulario();
    EsMensagens esMensagens = new EsMensagens();
    TipoFluxoProcessoModel tipoFluxoProcesso;

    // Session branch: a flow owned by another client is still visible when it tramita entre
    // entidades, and it is then reloaded under its owner's client id.
    if (idCliente == null) {

      UUID idClienteTipoFluxoProcesso = new ComumControlador().idClienteTabelas(sessaoJwt,
          TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);

      try (Conexao conexao = new Conexao(sessaoJwt)) {

        TipoFluxoProcessoDAO tipoFluxoProcessoDao = new TipoFluxoProcessoDAO(conexao);
        TipoFluxoGrupoDAO tipoFluxoGrupoDao = new TipoFluxoGrupoDAO(conexao);

        tipoFluxoProcesso = tipoFluxoProcessoDao
            .buscarTipoFluxoProcessoPorIdTipoFluxoProcesso(idTipoFluxoProcesso);

        if (tipoFluxoProcesso == null) {
          esMensagens.adicionarNovoErro("Tipo e Fluxo do Processo não encontrado.");
          formulario.setEsMensagens(esMensagens);
          return formulario;
        }

        boolean tipoFluxoTramitaEntreEntidades = tipoFluxoProcessoDao
            .tipoFluxoTramitaEntreEntidades(tipoFluxoProcesso.getIdTipoFluxoProcesso());

        // A foreign flow is rejected unless it is inter-entity. It gets the same message as a
        // missing one, so the caller cannot tell the two cases apart.
        if (!tipoFluxoProcesso.getIdCliente().equals(idClienteTipoFluxoProcesso)
            && !tipoFluxoTramitaEntreEntidades) {
          esMensagens.adicionarNovoErro("Tipo e Fluxo do Processo não encontrado.");
          formulario.setEsMensagens(esMensagens);
          return formulario;
        }

        // Fluxos que tramitam entre entidades são carregados pelo cliente dono do fluxo
        idClienteTipoFluxoProcesso =
            tipoFluxoTramitaEntreEntidades ? tipoFluxoProcesso.getIdCliente()
                : idClienteTipoFluxoProcesso;

        // Code of the row found by id. The lookups below work by client and code, not by id.
        Integer codigo = tipoFluxoProcesso.getCodigo();

        tipoFluxoProcesso = tipoFluxoProcessoDao.buscarTipoFluxoProcessoPorIdTipoFluxoProcesso(
            idClienteTipoFluxoProcesso, codigo);

        // When the client-and-code lookup finds nothing, the highest version number for the code
        // is read and that exact version is loaded.
        if (tipoFluxoProcesso == null) {

          Integer versao = tipoFluxoProcessoDao
              .buscarUltimaVersaoPorIdClienteECodigo(idClienteTipoFluxoProcesso, codigo);

          tipoFluxoProcesso = tipoFluxoProcessoDao.buscarTipoFluxoProcessoPorIdTipoFluxoProcesso(
              idClienteTipoFluxoProcesso, codigo, versao);
        }

        // For each step of the reloaded flow, its local links are read with one query per step and
        // turned into listing VOs.
        List<EtapaProcessoModel> etapasProcesso = tipoFluxoProcessoDao
            .listarEtapasProcessoPorIdTipoFluxoProcesso(tipoFluxoProcesso.getIdTipoFluxoProcesso());

        List<EtapaProcessoVO> etapasProcessoVo = new ArrayList<>();

        for (EtapaProcessoModel etapaProcesso : etapasProcesso) {
          List<EtapaProcessoLocalModel> locais = tipoFluxoProcessoDao
              .listarEtapasProcessoLocalPorIdEtapaProcesso(etapaProcesso.getIdEtapaProcesso());

          List<LocalTramitacaoListagemVO> locaisVo = locais.stream()
              .map(local -> new LocalTramitacaoListagemVO(local.getLocalTramitacao()))
              .collect(Collectors.toList());

          EtapaProcessoVO etapaProcessoVO = new EtapaProcessoVO(etapaProcesso, locaisVo);

          // Creator and updater names are fetched from ContaControlador for each step. The updater
          // is optional, so it is looked up only when an id is present.
          etapaProcessoVO
              .setUsuarioCriador(new ContaControlador().obterNomeUsuario(etapaProcesso.getIdUsuarioCriador()));

          if (etapaProcesso.getIdUsuarioAtualizador() != null) {
            etapaProcessoVO
                .setUsuarioAtualizador(new ContaControlador().obterNomeUsuario(etapaProcesso.getIdUsuarioAtualizador()));
          }

          etapasProcessoVo.add(etapaProcessoVO);
        }

        formulario.setEtapasProcesso(etapasProcessoVo);

        // Group links are read by client and code, not by version id, so every version of a code
        // shows the same groups.
        List<GrupoTipoFluxoProcessoModel> gruposTipoFluxoProcesso = tipoFluxoGrupoDao
            .listarGrupoTipoFluxoModelPorIdClienteECodigoTipoFluxoProcesso(
                idClienteTipoFluxoProcesso, tipoFluxoProcesso.getCodigo(), null);

        // Passing through a Set drops VOs that are equal under their equals method. The order of
        // the resulting list is not defined.
        Set<GrupoTipoFluxoProcessoVO> gruposTipoFluxoProcessoVo = gruposTipoFluxoProcesso.stream()
            .map(GrupoTipoFluxoProcessoVO::new).collect(Collectors.toSet());

        formulario.setGruposTipoFluxoProcesso(gruposTipoFluxoProcessoVo.stream().collect(Collectors.toList()));
      }
    } else {

      // External branch: ownership is strict with no inter-entity exception, and the connection
      // runs as the integration user.
      UUID idClienteTipoFluxoProcesso =
          new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);

      try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO)) {

        TipoFluxoProcessoDAO tipoFluxoProcessoDao = new TipoFluxoProcessoDAO(conexao);
        TipoFluxoGrupoDAO tipoFluxoGrupoDao = new TipoFluxoGrupoDAO(conexao);

        tipoFluxoProcesso = tipoFluxoProcessoDao
            .buscarTipoFluxoProcessoPorIdTipoFluxoProcesso(idTipoFluxoProcesso);

        // The null test comes first, so getIdCliente is never called on a missing row.
        if (tipoFluxoProcesso == null
            || !tipoFluxoProcesso.getIdCliente().equals(idClienteTipoFluxoProcesso)) {
          esMensagens.adicionarNovoErro("Tipo e Fluxo do Processo não encontrado.");
          formulario.setEsMensagens(esMensagens);
          return formulario;
        }

        Integer codigo = tipoFluxoProcesso.getCodigo();

        tipoFluxoProcesso = tipoFluxoProcessoDao.buscarTipoFluxoProcessoPorIdTipoFluxoProcesso(
            idClienteTipoFluxoProcesso, codigo);

        if (tipoFluxoProcesso == null) {

          Integer versao = tipoFluxoProcessoDao
              .buscarUltimaVersaoPorIdClienteECodigo(idClienteTipoFluxoProcesso, codigo);

          tipoFluxoProcesso = tipoFluxoProcessoDao.buscarTipoFluxoProcessoPorIdTipoFluxoProcesso(
              idClienteTipoFluxoProcesso, codigo, versao);
        }

        // Same step loading as the session branch, but without creator or updater names on the
        // steps.
        List<EtapaProcessoModel> etapasProcesso = tipoFluxoProcessoDao
            .listarEtapasProcessoPorIdTipoFluxoProcesso(tipoFluxoProcesso.getIdTipoFluxoProcesso());

        List<EtapaProcessoVO> etapasProcessoVo = new ArrayList<>();

        for (EtapaProcessoModel etapaProcesso : etapasProcesso) {
          List<EtapaProcessoLocalModel> locais = tipoFluxoProcessoDao
              .listarEtapasProcessoLocalPorIdEtapaProcesso(etapaProcesso.getIdEtapaProcesso());

          List<LocalTramitacaoListagemVO> locaisVo = locais.stream()
              .map(local -> new LocalTramitacaoListagemVO(local.getLocalTramitacao()))
              .collect(Collectors.toList());

          etapasProcessoVo.add(new EtapaProcessoVO(etapaProcesso, locaisVo));
        }

        formulario.setEtapasProcesso(etapasProcessoVo);

        List<GrupoTipoFluxoProcessoModel> gruposTipoFluxoProcesso = tipoFluxoGrupoDao
            .listarGrupoTipoFluxoModelPorIdClienteECodigoTipoFluxoProcesso(
                idClienteTipoFluxoProcesso, tipoFluxoProcesso.getCodigo(), null);

        Set<GrupoTipoFluxoProcessoVO> gruposTipoFluxoProcessoVo = gruposTipoFluxoProcesso.stream()
            .map(GrupoTipoFluxoProcessoVO::new).collect(Collectors.toSet());

        formulario.setGruposTipoFluxoProcesso(gruposTipoFluxoProcessoVo.stream().collect(Collectors.toList()));
      }
    }

    // The header VO is built from the reloaded flow. Its creator and updater names are resolved
    // the same way as in the session branch's steps.
    TipoFluxoProcessoVO tipoFluxoProcessoVO = new TipoFluxoProcessoVO(tipoFluxoProcesso);

    tipoFluxoProcessoVO
        .setUsuarioCriador(new ContaControlador().obterNomeUsuario(tipoFluxoProcesso.getIdUsuarioCriador()));

    if (tipoFluxoProcesso.getIdUsuarioAtualizador() != null) {
      tipoFluxoProcessoVO
          .setUsuarioAtualizador(new ContaControlador().obterNomeUsuario(tipoFluxoProcesso.getIdUsuarioAtualizador()));
    }

    formulario.setTipoFluxoProcesso(tipoFluxoProcessoVO);

    // Collects the distinct non-null client ids of all step locals, fetches those clients in one
    // call, and writes each client's name into the matching local VO. Collectors.toMap needs the
    // returned clients to have distinct ids. A local whose client is missing from the map, or has
    // no client, gets a null name.
    Set<UUID> idsClientesUnicos = formulario.getEtapasProcesso().stream()
        .flatMap(etapa -> etapa.getListaLocais().stream())
        .map(LocalTramitacaoListagemVO::getIdCliente).filter(Objects::nonNull)
        .collect(Collectors.toSet());

    List<UUID> listaIdCliente = new ArrayList<UUID>();
    listaIdCliente.addAll(idsClientesUnicos);

    List<ClienteVO> listaCliente =
        new ContaControlador().buscarClienteTramitaEntreEntidade(listaIdCliente);

    Map<UUID, String> mapaIdNomeCliente =
        listaCliente.stream().collect(Collectors.toMap(ClienteVO::getId, ClienteVO::getNome));

    formulario.getEtapasProcesso().forEach((etapa) -> etapa.getListaLocais()
        .forEach(local -> local.setNomeCliente(mapaIdNomeCliente.get(local.getIdCliente()))));

    return formulario;
  }

  /**
   * Loads a flow as the source of a copy. All versions of the code, active and inactive, are read,
   * and the first active one supplies the steps and groups. If versions exist but none is active,
   * an error asks for an active version. Afterwards the header VO is replaced by the row whose
   * version equals versao, when one exists. The form can therefore pair one version's header with
   * the active version's steps.
   */
  public TipoFluxoProcessoFormulario buscar(Integer codigo, Integer versao) {

    TipoFluxoProcessoFormulario formulario = new TipoFluxoProcessoFormulario();
    UUID idClienteTipoFluxoProcesso = new ComumControlador().idClienteTabelas(sessaoJwt,
        TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);

    EsMensagens esMensagens = new EsMensagens();
    TipoFluxoProcessoModel tipoFluxoProcesso = null;

    try (Conexao conexao = new Conexao(sessaoJwt)) {

      TipoFluxoProcessoDAO tipoFluxoProcessoDao = new TipoFluxoProcessoDAO(conexao);
      TipoFluxoGrupoDAO tipoFluxoGrupoDao = new TipoFluxoGrupoDAO(conexao);

      List<TipoFluxoProcessoModel> tipoFluxoProcessos = tipoFluxoProcessoDao
          .buscarTipoFluxoProcessoPorIdTipoFluxoProcessoAtivoInativo(idClienteTipoFluxoProcesso,
              codigo);

      // With an empty list no row is chosen, so tipoFluxoProcesso stays null and the not-found
      // check below answers instead.
      if (tipoFluxoProcessos.size() > 0) {

        boolean achouAtivo = false;

        // Stops at the first active version, in the order the DAO returned them.
        for (TipoFluxoProcessoModel tipo : tipoFluxoProcessos) {

          if (tipo.getAtivo().equals(SimNao.S)) {
            tipoFluxoProcesso = tipo;
            achouAtivo = true;
            break;
          }
        }

        if (!achouAtivo) {
          esMensagens.adicionarNovoErro("Para copiar um tipo e fluxo a versão deve estar ativa");
          formulario.setEsMensagens(esMensagens);
          return formulario;
        }
      }

      // Covers both the empty list and an active row owned by another client.
      if (tipoFluxoProcesso == null
          || !tipoFluxoProcesso.getIdCliente().equals(idClienteTipoFluxoProcesso)) {
        esMensagens.adicionarNovoErro("Tipo e fluxo do processo não encontrado");
        formulario.setEsMensagens(esMensagens);
        return formulario;
      }

      List<EtapaProcessoModel> etapasProcesso = tipoFluxoProcessoDao
          .listarEtapasProcessoPorIdTipoFluxoProcesso(tipoFluxoProcesso.getIdTipoFluxoProcesso());

      List<EtapaProcessoVO> etapasProcessoVo = new ArrayList<>();

      for (EtapaProcessoModel etapaProcesso : etapasProcesso) {
        List<EtapaProcessoLocalModel> locais = tipoFluxoProcessoDao
            .listarEtapasProcessoLocalPorIdEtapaProcesso(etapaProcesso.getIdEtapaProcesso());

        List<LocalTramitacaoListagemVO> locaisVo = locais.stream()
            .map(local -> new LocalTramitacaoListagemVO(local.getLocalTramitacao()))
            .collect(Collectors.toList());

        etapasProcessoVo.add(new EtapaProcessoVO(etapaProcesso, locaisVo));
      }

      formulario.setEtapasProcesso(etapasProcessoVo);

      List<GrupoTipoFluxoProcessoModel> gruposTipoFluxoProcesso = tipoFluxoGrupoDao
          .listarGrupoTipoFluxoModelPorIdClienteECodigoTipoFluxoProcesso(idClienteTipoFluxoProcesso,
              tipoFluxoProcesso.getCodigo(), null);

      Set<GrupoTipoFluxoProcessoVO> gruposTipoFluxoProcessoVo = gruposTipoFluxoProcesso.stream()
          .map(GrupoTipoFluxoProcessoVO::new).collect(Collectors.toSet());

      formulario.setGruposTipoFluxoProcesso(gruposTipoFluxoProcessoVo.stream().collect(Collectors.toList()));

      // Objects.equals matches a null versao only against a row whose version is also null.
      // Without a match, the active row stays as the header.
      Optional<TipoFluxoProcessoModel> OptiontipoFluxoProcessos = tipoFluxoProcessos
          .stream()
          .filter(tipoFluxoProcessoFor -> Objects.equals(tipoFluxoProcessoFor.getVersao(), versao))
          .findFirst();

      if (!OptiontipoFluxoProcessos.isEmpty()) {
        tipoFluxoProcesso = OptiontipoFluxoProcessos.get();
      }
    }

    // By this point every path that left tipoFluxoProcesso null has returned early, so the VO is
    // always built from a loaded row.
    formulario.setTipoFluxoProcesso(new TipoFluxoProcessoVO(tipoFluxoProcesso));

    return formulario;
  }

  /**
   * Loads exactly one version by code and version number. A missing version parameter, a missing
   * row, or a row of another client each produce a form holding only an error. Steps and groups
   * are built as in the other loaders, without user names.
   */
  public TipoFluxoProcessoFormulario buscarPorVersao(Integer codigo, Integer versao) {

    TipoFluxoProcessoFormulario formulario = new TipoFluxoProcessoFormulario();
    UUID idClienteTipoFluxoProcesso = new ComumControlador().idClienteTabelas(sessaoJwt,
        TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);

    EsMensagens esMensagens = new EsMensagens();
    TipoFluxoProcessoModel tipoFluxoProcesso = null;

    try (Conexao conexao = new Conexao(sessaoJwt)) {

      TipoFluxoProcessoDAO tipoFluxoProcessoDao = new TipoFluxoProcessoDAO(conexao);
      TipoFluxoGrupoDAO tipoFluxoGrupoDao = new TipoFluxoGrupoDAO(conexao);

      // Checked after the connection opens. The early return still closes the connection through
      // try-with-resources.
      if (versao == null) {
        esMensagens.adicionarNovoErro("Não foi enviado a versão");
        formulario.setEsMensagens(esMensagens);
        return formulario;
      }

      tipoFluxoProcesso = tipoFluxoProcessoDao.buscarTipoFluxoProcessoPorCodigoVersao(
          idClienteTipoFluxoProcesso, codigo, versao);

      if (tipoFluxoProcesso == null
          || !tipoFluxoProcesso.getIdCliente().equals(idClienteTipoFluxoProcesso)) {
        esMensagens.adicionarNovoErro("Tipo e fluxo do processo não encontrado");
        formulario.setEsMensagens(esMensagens);
        return formulario;
      }

      List<EtapaProcessoModel> etapasProcesso = tipoFluxoProcessoDao
          .listarEtapasProcessoPorIdTipoFluxoProcesso(tipoFluxoProcesso.getIdTipoFluxoProcesso());

      List<EtapaProcessoVO> etapasProcessoVo = new ArrayList<>();

      for (EtapaProcessoModel etapaProcesso : etapasProcesso) {
        List<EtapaProcessoLocalModel> locais = tipoFluxoProcessoDao
            .listarEtapasProcessoLocalPorIdEtapaProcesso(etapaProcesso.getIdEtapaProcesso());

        List<LocalTramitacaoListagemVO> locaisVo = locais.stream()
            .map(local -> new LocalTramitacaoListagemVO(local.getLocalTramitacao()))
            .collect(Collectors.toList());

        etapasProcessoVo.add(new EtapaProcessoVO(etapaProcesso, locaisVo));
      }

      formulario.setEtapasProcesso(etapasProcessoVo);

      List<GrupoTipoFluxoProcessoModel> gruposTipoFluxoProcesso = tipoFluxoGrupoDao
          .listarGrupoTipoFluxoModelPorIdClienteECodigoTipoFluxoProcesso(idClienteTipoFluxoProcesso,
              tipoFluxoProcesso.getCodigo(), null);

      Set<GrupoTipoFluxoProcessoVO> gruposTipoFluxoProcessoVo = gruposTipoFluxoProcesso.stream()
          .map(GrupoTipoFluxoProcessoVO::new).collect(Collectors.toSet());

      formulario.setGruposTipoFluxoProcesso(gruposTipoFluxoProcessoVo.stream().collect(Collectors.toList()));
    }

    formulario.setTipoFluxoProcesso(new TipoFluxoProcessoVO(tipoFluxoProcesso));

    return formulario;
  }

  /**
   * Collects every validation error for a submitted flow, with its steps and groups, instead of
   * stopping at the first one, and uses the caller's connection. It also changes step VOs in
   * place: a step marked for all locals loses its local list, and file-attachment and signature
   * flags are cleared to N when the file type is missing or not PDF. Callers that save the same
   * VOs afterwards persist those adjusted values. etapasProcesso and gruposTipoFluxoProcesso must
   * be non-null.
   */
  public EsMensagens validarTipoFluxoProcesso(TipoFluxoProcessoVO tipoFluxoProcesso,
      List<EtapaProcessoVO> etapasProcesso,
      List<GrupoTipoFluxoProcessoVO> gruposTipoFluxoProcesso, Conexao conexao) {

    EsMensagens esMensagens = new EsMensagens();

    // Only copies carry codigoCopiado. The origin flow is loaded by client and that code, and both
    // VOs are compared through toString, so a change counts only when it shows up in toString.
    if (tipoFluxoProcesso.getCodigoCopiado() != null) {

      TipoFluxoProcessoDAO tipoFluxoProcessoDao = new TipoFluxoProcessoDAO(conexao);

      UUID idClienteTipoFluxoProcesso = new ComumControlador().idClienteTabelas(sessaoJwt,
          TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);

      TipoFluxoProcessoModel tipoFluxoProcessoPrincipal =
          tipoFluxoProcessoDao.buscarTipoFluxoProcessoPorIdTipoFluxoProcesso(
              idClienteTipoFluxoProcesso, tipoFluxoProcesso.getCodigoCopiado());

      TipoFluxoProcessoVO tipoFluxoProcessoVoPrincipal =
          new TipoFluxoProcessoVO(tipoFluxoProcessoPrincipal);

      // Uma cópia precisa diferir do tipo e fluxo de origem
      if (tipoFluxoProcessoVoPrincipal.toString().equals(tipoFluxoProcesso.toString())) {
        esMensagens.adicionarNovoErro("Necessário que o tipo e fluxo do processo seja alterado.");
      }
    }

    // The 255-character limit is checked only when a value is present. A null value gets the
    // required message instead.
    if (tipoFluxoProcesso.getTipoProcesso() == null) {
      esMensagens.adicionarNovoErro("Tipo do Processo é obrigatório.");
    } else if (tipoFluxoProcesso.getTipoProcesso().length() > 255) {
      esMensagens.adicionarNovoErro("Tipo do Processo excede o tamanho máximo (255).");
    }

    if (tipoFluxoProcesso.getInstrucao() == null) {
      esMensagens.adicionarNovoErro("Instruções são obrigatórias.");
    }

    if (tipoFluxoProcesso.getTipoCaracteristica() == null) {
      esMensagens.adicionarNovoErro("Tipo de característica é obrigatório.");
    }

    // A maximum number of hours is required only for the SERVICOS_CONTROLE_HORAS characteristic.
    if (TipoCaracteristica.SERVICOS_CONTROLE_HORAS
        .equals(tipoFluxoProcesso.getTipoCaracteristica())
        && tipoFluxoProcesso.getHorasMaxima() == null) {
      esMensagens.adicionarNovoErro("Quantidade máxima de horas é obrigatório.");
    }

    TipoArquivoModel tipoArquivo = null;

    // The chosen file type must exist and belong to the client resolved for the shared file-type
    // table. Even when that check fails for a foreign type, tipoArquivo stays set, and the step
    // flag rules below use it.
    if (tipoFluxoProcesso.getIdTipoArquivo() != null) {

      UUID idClienteTipoArquivo = new ComumControlador().idClienteTabelas(sessaoJwt,
          TabelasCompartilhadas.TIPO_ARQUIVO);

      tipoArquivo = new TipoArquivoDAO(conexao)
          .buscarTipoArquivoPorIdTipoArquivo(tipoFluxoProcesso.getIdTipoArquivo());

      if (tipoArquivo == null || !tipoArquivo.getIdCliente().equals(idClienteTipoArquivo)) {
        esMensagens.adicionarNovoErro("Tipo de arquivo selecionado não foi encontrado.");
      }
    }

    // Description must be unique within the client. The DAO receives the flow's own code along
    // with the description, and any row it returns produces the duplicate error.
    if (tipoFluxoProcesso.getTipoProcesso() != null) {

      TipoFluxoProcessoDAO tipoFluxoProcessoDao = new TipoFluxoProcessoDAO(conexao);

      UUID idClienteTipoFluxoProcesso = new ComumControlador().idClienteTabelas(sessaoJwt,
          TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);

      List<TipoFluxoProcessoModel> tipoProcessoInvalido =
          tipoFluxoProcessoDao.listarTipoFluxoProcessoPorTipoProcesso(idClienteTipoFluxoProcesso,
              tipoFluxoProcesso.getTipoProcesso(), tipoFluxoProcesso.getCodigo());

      if (tipoProcessoInvalido.size() > 0) {
        esMensagens.adicionarNovoErro("Já existe um Tipo de Processo com essa descrição.");
      }
    }

    if (tipoFluxoProcesso.getSigiloso() != null
        && SimNao.S.equals(tipoFluxoProcesso.getSigiloso())) {

      if (tipoFluxoProcesso.getQuemRecebeProcessoSigiloso() == null) {
        esMensagens.adicionarNovoErro("Quem recebe é obrigatório.");
      }

      if (tipoFluxoProcesso.getQuemVisualizaProcessoSigiloso() == null) {
        esMensagens.adicionarNovoErro("Quem visualiza é obrigatório.");
      }
    }

    // Step rules run for an active flow, or whenever steps were sent. An inactive flow with no
    // steps skips them all, including the start and end requirement.
    if (SimNao.S.equals(tipoFluxoProcesso.getAtivo()) || etapasProcesso.size() > 0) {

      LocalTramitacaoDAO localTramitacaoDao = new LocalTramitacaoDAO(conexao);

      new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.LOCAL_TRAMITACAO);

      boolean inicial = false;
      boolean fim = false;
      // Insertion-ordered ids of locals that exist, gathered across all steps for the
      // inactive-locals check after the loop.
      Set<UUID> idsLocaisDasEtapas = new LinkedHashSet<UUID>();

      for (EtapaProcessoVO etapaProcesso : etapasProcesso) {

        if (etapaProcesso.getFase() == null) {
          esMensagens.adicionarNovoErro("Fase é obrigatório.");
        } else if (etapaProcesso.getFase().length() > 255) {
          esMensagens.adicionarNovoErro("Fase excede o tamanho máximo (255).");
        }

        if (etapaProcesso.getNome() == null) {
          esMensagens.adicionarNovoErro("Nome é obrigatório.");
        } else if (etapaProcesso.getNome().length() > 255) {
          esMensagens.adicionarNovoErro("Nome excede o tamanho máximo (255).");
        }

        if (etapaProcesso.getTempoMinimo() == null) {
          esMensagens.adicionarNovoErro("Tempo mínimo(dias) é obrigatório.");
        }

        if (etapaProcesso.getTempoMaximo() == null) {
          esMensagens.adicionarNovoErro("Tempo máximo(dias) é obrigatório.");
        }

        // The first INICIAL and the first FINAL step set their flags. Any later step with either
        // marker falls to the later branches and adds the only-one error. Example: markers
        // INICIAL, FINAL, FINAL set both flags and add one error for the third step.
        if (etapaProcesso.getEtapa() == null) {
          esMensagens.adicionarNovoErro("Etapa é obrigatório.");
        } else if (EtapaProcesso.INICIAL.equals(etapaProcesso.getEtapa()) && !inicial) {
          inicial = true;
        } else if (EtapaProcesso.FINAL.equals(etapaProcesso.getEtapa()) && !fim) {
          fim = true;
        } else if (EtapaProcesso.INICIAL.equals(etapaProcesso.getEtapa()) && inicial) {
          esMensagens.adicionarNovoErro("Só é permitido uma etapa inicial.");
        } else if (EtapaProcesso.FINAL.equals(etapaProcesso.getEtapa()) && fim) {
          esMensagens.adicionarNovoErro("Só é permitido uma etapa final.");
        }

        // The branches are exclusive. All-locals clears the list; otherwise an empty list is an
        // error; and a non-empty list on the initial step of an external flow may hold only one
        // local.
        if (etapaProcesso.getTodosLocais() == null) {
          esMensagens.adicionarNovoErro("Todos os locais é obrigatório.");
        } else if (SimNao.S.equals(etapaProcesso.getTodosLocais())) {
          etapaProcesso.setListaLocais(new ArrayList<>());
        } else if (etapaProcesso.getListaLocais().size() == 0) {
          esMensagens.adicionarNovoErro(
              "Etapa que não está marcada como todos os locais é obrigatório ter, pelo menos, um local selecionado.");
        } else if (EtapaProcesso.INICIAL.equals(etapaProcesso.getEtapa())
            && etapaProcesso.getListaLocais().size() > 1
            && SimNao.N.equals(tipoFluxoProcesso.getInterno())) {
          esMensagens.adicionarNovoErro(
              "Etapa inicial de tipo de processo externo é permitido ter apenas um local selecionado.");
        }

        // Checked apart from the chain above, so it still applies after the all-locals branch has
        // cleared the list.
        if (SimNao.N.equals(tipoFluxoProcesso.getInterno())
            && EtapaProcesso.INICIAL.equals(etapaProcesso.getEtapa())
            && SimNao.S.equals(etapaProcesso.getTodosLocais())) {
          esMensagens.adicionarNovoErro(
              "Etapa inicial de tipo de processo externo não pode ser marcado como todos os locais.");
        }

        // Sem tipo de arquivo não há anexo; assinatura só é possível em PDF
        if (tipoArquivo == null) {
          etapaProcesso.setAnexarArquivo(SimNao.N);
          etapaProcesso.setPermiteAssinatura(SimNao.N);
          etapaProcesso.setObrigaAssinatura(SimNao.N);
        } else if (tipoArquivo.getFormatoAceito().getIdFormatoArquivo() != PDF) {
          etapaProcesso.setPermiteAssinatura(SimNao.N);
          etapaProcesso.setObrigaAssinatura(SimNao.N);
        }

        // Each local is looked up by id. Every unknown id adds its own error, and every found
        // local is recorded for the inactive check.
        for (LocalTramitacaoListagemVO localVo : etapaProcesso.getListaLocais()) {

          LocalTramitacaoModel local = localTramitacaoDao
              .buscarLocalTramitacaoPorIdLocalTramitacao(localVo.getIdLocalTramitacao());

          if (local == null) {
            esMensagens.adicionarNovoErro("Local selecionado não foi encontrado.");
          } else {
            idsLocaisDasEtapas.add(local.getIdLocalTramitacao());
          }

        }

        // The icon name limit is 250, not the 255 used for the text fields above.
        if (etapaProcesso.getNomeIcone() != null && etapaProcesso.getNomeIcone().length() > 250) {
          esMensagens.adicionarNovoErro("Nome do ícone excede o tamanho máximo (250).");
        }
      }

      // One DAO call returns every inactive local among the collected ids, and each one gets its
      // own message naming it.
      if (!idsLocaisDasEtapas.isEmpty()) {
        TipoFluxoProcessoDAO tipoFluxoProcessoDaoCheckLocais = new TipoFluxoProcessoDAO(conexao);
        for (LocalTramitacaoModel localInativo :
            tipoFluxoProcessoDaoCheckLocais.listarLocaisInativosPorIds(idsLocaisDasEtapas)) {
          esMensagens.adicionarNovoErro("O local '" + localInativo.getNome()
              + "' está inativo e não pode ser usado em uma etapa."
              + " Remova-o da etapa antes de gravar o fluxo.");
        }
      }

      // Start and end steps are required only when the flow is active. An inactive draft may lack
      // them.
      if (SimNao.S.equals(tipoFluxoProcesso.getAtivo())) {

        if (!inicial) {
          esMensagens.adicionarNovoErro("Etapa inicial é obrigatório.");
        }

        if (!fim) {
          esMensagens.adicionarNovoErro("Etapa final é obrigatório.");
        }
      }

      // Position rules apply only when both markers were found: the first step must be INICIAL and
      // the last must be FINAL. Example: steps ordered FINAL then INICIAL add both errors.
      if (etapasProcesso.size() > 0 && inicial && fim) {

        if (!EtapaProcesso.INICIAL.equals(etapasProcesso.get(0).getEtapa())) {
          esMensagens.adicionarNovoErro("Etapa inicial é obrigatório ficar em primeiro lugar.");
        }

        if (!EtapaProcesso.FINAL.equals(etapasProcesso.get(etapasProcesso.size() - 1).getEtapa())) {
          esMensagens.adicionarNovoErro("Etapa final é obrigatório ficar em último lugar.");
        }

      }
    }

    // The stored flow for the submitted code, if one exists, decides which case of the group rule
    // below applies.
    TipoFluxoProcessoDAO tipoFluxoProcessoDao = new TipoFluxoProcessoDAO(conexao);

    UUID idClienteTipoFluxoProcesso = new ComumControlador().idClienteTabelas(sessaoJwt,
        TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);

    TipoFluxoProcessoModel tipoFluxoProcessoModel =
        tipoFluxoProcessoDao.buscarTipoFluxoProcessoPorIdTipoFluxoProcesso(
            idClienteTipoFluxoProcesso, tipoFluxoProcesso.getCodigo());

    // Groups are required only for external flows. When the submitted flow is active, they are
    // required whether or not a stored row exists. When it is inactive, they are required only if
    // a stored row exists for the code and its getVersao differs under != from the submitted
    // version. Internal flows never raise this error.
    if (tipoFluxoProcessoModel == null && SimNao.S.equals(tipoFluxoProcesso.getAtivo())
        && SimNao.N.equals(tipoFluxoProcesso.getInterno()) && gruposTipoFluxoProcesso.size() == 0

        || tipoFluxoProcessoModel != null && SimNao.S.equals(tipoFluxoProcesso.getAtivo())
            && SimNao.N.equals(tipoFluxoProcesso.getInterno())
            && gruposTipoFluxoProcesso.size() == 0

            || tipoFluxoProcessoModel != null
                && tipoFluxoProcessoModel.getVersao() != tipoFluxoProcesso.getVersao()
                && SimNao.N.equals(tipoFluxoProcesso.getAtivo())
                && SimNao.N.equals(tipoFluxoProcesso.getInterno())
                && gruposTipoFluxoProcesso.size() == 0) {

      esMensagens.adicionarNovoErro("Grupo de tipo e fluxo do processo é obrigatório.");
    }

    return esMensagens;
  }

  /**
   * Creates a new version. The form is validated before anything is written. Then, in one
   * transaction, the code and next version are assigned and, if the new version is active, the
   * other active versions are deactivated. The flow, its group links and its steps with locals are
   * then written. It commits only when the external-type adjustment reports no error and an
   * external flow's locals all share one client; otherwise it rolls back.
   */
  public EsMensagens cadastrar(TipoFluxoProcessoFormulario formulario) {

    if (formulario == null) {
      formulario = new TipoFluxoProcessoFormulario();
    }

    EsMensagens esMensagens = new EsMensagens();

    Set<UUID> idTodosLocais = new HashSet<>();

    UUID idClienteTipoFluxoProcesso = new ComumControlador().idClienteTabelas(sessaoJwt,
        TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);

    TipoFluxoProcessoModel tipoFluxoProcesso = new TipoFluxoProcessoModel();

    tipoFluxoProcesso =
        formulario.getTipoFluxoProcesso().popularTipoFluxoProcessoModelAtravesDoFormulario(
            tipoFluxoProcesso);

    // The owner is always the session's client, whatever client the form carried.
    tipoFluxoProcesso.setIdCliente(idClienteTipoFluxoProcesso);

    try (Conexao conexao = new Conexao(sessaoJwt)) {

      esMensagens.adicionar(validarTipoFluxoProcesso(formulario.getTipoFluxoProcesso(),
          formulario.getEtapasProcesso(), formulario.getGruposTipoFluxoProcesso(), conexao));

      if (esMensagens.contemErro()) {
        return esMensagens;
      }

      TipoFluxoProcessoDAO tipoFluxoProcessoDao = new TipoFluxoProcessoDAO(conexao);
      TipoFluxoGrupoDAO tipoFluxoGrupoDao = new TipoFluxoGrupoDAO(conexao);
      GrupoTipoFluxoProcessoDAO grupoTipoFluxoProcessoDao =
          new GrupoTipoFluxoProcessoDAO(conexao);

      // Read before the transaction opens. This is the list walked below when older active
      // versions are deactivated.
      List<TipoFluxoProcessoModel> tiposFluxosProcesso =
          tipoFluxoProcessoDao.buscarListaDeVersaoPorIdClienteECodigo(idClienteTipoFluxoProcesso,
              tipoFluxoProcesso.getCodigo());

      conexao.beginTransaction();

      try {

        // A flow without a code gets the client's highest code plus one. Example: a highest code
        // of 41 gives 42.
        if (tipoFluxoProcesso.getCodigo() == null) {

          Integer codigo = tipoFluxoProcessoDao
              .buscarUltimoCodigoPorIdCliente(idClienteTipoFluxoProcesso);

          tipoFluxoProcesso.setCodigo(codigo + 1);
        }

        // Versions are numbered per client and code. Example: a highest version of 3 makes this
        // one 4.
        Number versao = tipoFluxoProcessoDao.buscarUltimaVersaoPorIdClienteECodigo(
            idClienteTipoFluxoProcesso, tipoFluxoProcesso.getCodigo());

        tipoFluxoProcesso.setVersao(versao.intValue() + 1);

        // Só pode existir uma versão ativa por código
        if (tipoFluxoProcesso.getAtivo().equals(SimNao.S)) {

          // Only rows that are still active are written back, each with ativo N, before the new
          // row is saved.
          for (TipoFluxoProcessoModel item : tiposFluxosProcesso) {

            if (item.getAtivo().equals(SimNao.S)) {
              item.setAtivo(SimNao.N);
              tipoFluxoProcessoDao.gravar(item);
            }
          }
        }

        // The model returned by gravar is the one the steps below reference and whose id they
        // query by.
        tipoFluxoProcesso = tipoFluxoProcessoDao.gravar(tipoFluxoProcesso);

        Integer coditoTipoFluxoProcesso = tipoFluxoProcesso.getCodigo();

        // Group links for the code are deleted first and rewritten only for external flows. Saving
        // an internal flow therefore leaves the code with no group links.
        tipoFluxoGrupoDao.excluirTipoFluxoGrupoPorIdClienteECodigoTipoFluxoProcesso(
            idClienteTipoFluxoProcesso, coditoTipoFluxoProcesso);

        if (SimNao.N.equals(formulario.getTipoFluxoProcesso().getInterno())) {

          // Each submitted group is looked up by client and its code, and its id is copied onto
          // the VO that the link model is built from. A code with no matching group throws, and
          // the catch below rolls the whole transaction back.
          for (GrupoTipoFluxoProcessoVO grupoTipoFluxoProcessoVo : formulario
              .getGruposTipoFluxoProcesso()) {

            GrupoTipoFluxoProcessoModel grupoTipoFluxoProcesso =
                grupoTipoFluxoProcessoDao.buscarGrupoTipoFluxoProcessoPorIdClienteECodigo(
                    idClienteTipoFluxoProcesso, grupoTipoFluxoProcessoVo.getCodigo());

            grupoTipoFluxoProcessoVo.setId(grupoTipoFluxoProcesso.getIdGrupoTipoFluxoProcesso());
          }

          List<TipoFluxoGrupoModel> tiposFluxosGrupos = formulario.getGruposTipoFluxoProcesso()
              .stream()
              .map(
                  tipoGrupo -> tipoGrupo.popularTipoFluxoGrupoModelAtravesDoFormulario(
                      new TipoFluxoGrupoModel(), idClienteTipoFluxoProcesso,
                      coditoTipoFluxoProcesso))
              .collect(
                  Collectors.toList());

          tiposFluxosGrupos.stream()
              .forEach(
                  tipoFluxoGrupo -> {
                    tipoFluxoGrupoDao.gravar(tipoFluxoGrupo);
                  });
        }

        // Steps are saved in the order received, which is the same order validation used to check
        // the first and last step.
        for (EtapaProcessoVO etapaProcessoVo : formulario.getEtapasProcesso()) {

          EtapaProcessoModel etapaProcesso =
              etapaProcessoVo.popularEtapaProcessoModelAtravesDoFormulario(
                  new EtapaProcessoModel());

          // The highest step code of this flow is read again for each step and incremented. The id
          // is cleared so each step is written as a new row.
          Integer codigo = tipoFluxoProcessoDao.buscarUltimoCodigoEtapaPorIdTipoFluxoProcesso(
              tipoFluxoProcesso.getIdTipoFluxoProcesso());

          etapaProcesso.setIdEtapaProcesso(null);

          etapaProcesso.setCodigo(codigo + 1);

          etapaProcesso.setTipoFluxoProcesso(tipoFluxoProcesso);

          etapaProcesso = tipoFluxoProcessoDao.gravar(etapaProcesso);

          // Each link holds a LocalTramitacaoModel that carries only the id. The ids are also
          // gathered for the single-client check.
          for (LocalTramitacaoListagemVO localVo : etapaProcessoVo.getListaLocais()) {

            EtapaProcessoLocalModel local = new EtapaProcessoLocalModel();
            local.setEtapaProcesso(etapaProcesso);

            LocalTramitacaoModel localTramitacao = new LocalTramitacaoModel();
            localTramitacao.setIdLocalTramitacao(localVo.getIdLocalTramitacao());
            local.setLocalTramitacao(localTramitacao);

            local = tipoFluxoProcessoDao.gravar(local);

            idTodosLocais.add(localVo.getIdLocalTramitacao());
          }
        }

        // Activating a flow asks TipoProcessoExternoControlador to adjust external process types
        // on the same connection. Its messages are merged into esMensagens and decide between
        // commit and rollback below.
        if (tipoFluxoProcesso.getAtivo().equals(SimNao.S)) {

          esMensagens.adicionar(
              new TipoProcessoExternoControlador(sessaoJwt).ajustarTipoFluxoProcessoAtivo(
                  tipoFluxoProcesso.getIdTipoFluxoProcesso(), conexao));
        }

        // For external flows, every saved local must belong to one client. Internal flows pass
        // without a check.
        boolean tramiteEntreEntidadesValido = validarTipoFluxoTramitreEntreEntidadeComoInterno(
            formulario.getTipoFluxoProcesso().getInterno(), new ArrayList<UUID>(idTodosLocais),
            conexao);

        if (tramiteEntreEntidadesValido) {

          if (esMensagens.contemErro()) {
            conexao.rollbackTransaction();
            esMensagens.adicionarNovoErro("Erro ao atualizar os tipos de processos externos.");
          } else {
            conexao.commitTransaction();
            esMensagens.adicionarNovoSucessoInsercao();
          }
        } else {
          conexao.rollbackTransaction();
          esMensagens
              .adicionarNovoErro("Tipo fluxo externo não pode conter locais de diferentes entidades.");
        }

      } catch (Exception e) {
        // Any failure after beginTransaction rolls back and is returned as an error message
        // instead of being thrown.
        conexao.rollbackTransaction();
        esMensagens.adicionarNovoErro(e);
        e.printStackTrace();
      }
    }

    return esMensagens;
  }

  /**
   * Updates an existing version in place. The stored row must exist and belong to the session's
   * client. That check and the form validation are merged, and any error returns before anything
   * is written. The confirmation flag is read from the stored row before the form overwrites the
   * model, and it decides whether steps are replaced. Commit and rollback follow the same rules as
   * cadastrar.
   */
  public EsMensagens atualizar(UUID idTipoFluxoProcesso, TipoFluxoProcessoFormulario formulario) {

    if (formulario == null) {
      formulario = new TipoFluxoProcessoFormulario();
    }

    UUID idClienteTipoFluxoProcesso = new ComumControlador().idClienteTabelas(sessaoJwt,
        TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);

    EsMensagens esMensagens = new EsMensagens();
    Set<UUID> idTodosLocais = new HashSet<>();

    try (Conexao conexao = new Conexao(sessaoJwt)) {

      TipoFluxoProcessoDAO tipoFluxoProcessoDao = new TipoFluxoProcessoDAO(conexao);
      TipoFluxoGrupoDAO tipoFluxoGrupoDao = new TipoFluxoGrupoDAO(conexao);
      GrupoTipoFluxoProcessoDAO grupoTipoFluxoProcessoDao =
          new GrupoTipoFluxoProcessoDAO(conexao);

      TipoFluxoProcessoModel tipoFluxoProcesso =
          tipoFluxoProcessoDao.buscarTipoFluxoProcessoPorIdTipoFluxoProcesso(idTipoFluxoProcesso);

      // A missing row only adds an error here. The return at the next error check keeps the null
      // model from ever being used.
      if (tipoFluxoProcesso == null
          || !tipoFluxoProcesso.getIdCliente().equals(idClienteTipoFluxoProcesso)) {
        esMensagens.adicionarNovoErro("Tipo e Fluxo do Processo não encontrado.");
      }

      esMensagens.adicionar(validarTipoFluxoProcesso(formulario.getTipoFluxoProcesso(),
          formulario.getEtapasProcesso(), formulario.getGruposTipoFluxoProcesso(), conexao));

      if (esMensagens.contemErro()) {
        return esMensagens;
      }

      // Must be read before the form values are copied onto the model, because the step decision
      // depends on the stored value.
      SimNao confirmaAtivacaoVersao = tipoFluxoProcesso.getConfirmarAtivacaoVersao();

      tipoFluxoProcesso =
          formulario.getTipoFluxoProcesso().popularTipoFluxoProcessoModelAtravesDoFormulario(
              tipoFluxoProcesso);

      // Every version of the code, including this one, which the loop below skips by id.
      List<TipoFluxoProcessoModel> tiposFluxosProcesso =
          tipoFluxoProcessoDao.buscarListaDeVersaoPorIdClienteECodigo(idClienteTipoFluxoProcesso,
              tipoFluxoProcesso.getCodigo());

      conexao.beginTransaction();

      try {

        // Every other version of the code is set inactive and saved, whether or not it was active.
        if (tipoFluxoProcesso.getAtivo().equals(SimNao.S)) {

          for (TipoFluxoProcessoModel item : tiposFluxosProcesso) {

            if (!item.getIdTipoFluxoProcesso().equals(tipoFluxoProcesso.getIdTipoFluxoProcesso())) {
              item.setAtivo(SimNao.N);
              item = tipoFluxoProcessoDao.gravar(item);
            }
          }
        }

        Integer coditoTipoFluxoProcesso = tipoFluxoProcesso.getCodigo();

        tipoFluxoGrupoDao.excluirTipoFluxoGrupoPorIdClienteECodigoTipoFluxoProcesso(
            idClienteTipoFluxoProcesso, coditoTipoFluxoProcesso);

        if (SimNao.N.equals(formulario.getTipoFluxoProcesso().getInterno())) {

          for (GrupoTipoFluxoProcessoVO grupoTipoFluxoProcessoVo : formulario
              .getGruposTipoFluxoProcesso()) {

            GrupoTipoFluxoProcessoModel grupoTipoFluxoProcesso =
                grupoTipoFluxoProcessoDao.buscarGrupoTipoFluxoProcessoPorIdClienteECodigo(
                    idClienteTipoFluxoProcesso, grupoTipoFluxoProcessoVo.getCodigo());

            grupoTipoFluxoProcessoVo.setId(grupoTipoFluxoProcesso.getIdGrupoTipoFluxoProcesso());
          }

          List<TipoFluxoGrupoModel> tiposFluxosGrupos = formulario.getGruposTipoFluxoProcesso()
              .stream()
              .map(
                  tipoGrupo -> tipoGrupo.popularTipoFluxoGrupoModelAtravesDoFormulario(
                      new TipoFluxoGrupoModel(), idClienteTipoFluxoProcesso,
                      coditoTipoFluxoProcesso))
              .collect(
                  Collectors.toList());

          tiposFluxosGrupos.stream()
              .forEach(
                  tipoFluxoGrupo -> {
                    tipoFluxoGrupoDao.gravar(tipoFluxoGrupo);
                  });
        }
        // The flow row is saved only after its group links have been rewritten.
        tipoFluxoProcesso = tipoFluxoProcessoDao.gravar(tipoFluxoProcesso);

        // Etapas só são recriadas enquanto a versão não teve a ativação confirmada
        if (SimNao.N.equals(confirmaAtivacaoVersao)) {

          // Replacement order: each step's local links are deleted before the step itself, and
          // then the form's steps are inserted. With a confirmation flag of S or null, the
          // existing steps stay, idTodosLocais stays empty, and the single-client check below
          // passes.
          List<EtapaProcessoModel> etapaProcessoList =
              tipoFluxoProcessoDao.listarEtapasProcessoPorIdTipoFluxoProcesso(idTipoFluxoProcesso);

          etapaProcessoList.stream().forEach(e -> {

            List<EtapaProcessoLocalModel> locaisEtapa =
                tipoFluxoProcessoDao.listarEtapasProcessoLocalPorIdEtapaProcesso(e.getIdEtapaProcesso());

            locaisEtapa.stream()
                .forEach(l -> tipoFluxoProcessoDao.excluir(l));

            e.setLocais(new ArrayList<EtapaProcessoLocalModel>());
            tipoFluxoProcessoDao.excluir(e);
          });

          for (EtapaProcessoVO etapaProcessoVo : formulario.getEtapasProcesso()) {

            EtapaProcessoModel etapaProcesso =
                etapaProcessoVo.popularEtapaProcessoModelAtravesDoFormulario(
                    new EtapaProcessoModel());

            // Step codes continue from the highest code the DAO reports for this flow, plus one.
            Integer codigo = tipoFluxoProcessoDao.buscarUltimoCodigoEtapaPorIdTipoFluxoProcesso(
                tipoFluxoProcesso.getIdTipoFluxoProcesso());

            etapaProcesso.setCodigo(codigo + 1);

            etapaProcesso.setTipoFluxoProcesso(tipoFluxoProcesso);

            etapaProcesso = tipoFluxoProcessoDao.gravar(etapaProcesso);

            for (LocalTramitacaoListagemVO localVo : etapaProcessoVo.getListaLocais()) {

              EtapaProcessoLocalModel local = new EtapaProcessoLocalModel();
              local.setEtapaProcesso(etapaProcesso);

              LocalTramitacaoModel localTramitacao = new LocalTramitacaoModel();
              localTramitacao.setIdLocalTramitacao(localVo.getIdLocalTramitacao());
              local.setLocalTramitacao(localTramitacao);

              local = tipoFluxoProcessoDao.gravar(local);

              idTodosLocais.add(localVo.getIdLocalTramitacao());
            }
          }
        }

        if (tipoFluxoProcesso.getAtivo().equals(SimNao.S)) {

          esMensagens.adicionar(
              new TipoProcessoExternoControlador(sessaoJwt).ajustarTipoFluxoProcessoAtivo(
                  tipoFluxoProcesso.getIdTipoFluxoProcesso(), conexao));
        }

        // Only the locals of newly written steps are checked. Kept steps contribute no ids.
        boolean tramiteEntreEntidadesValido = validarTipoFluxoTramitreEntreEntidadeComoInterno(
            formulario.getTipoFluxoProcesso().getInterno(), new ArrayList<UUID>(idTodosLocais),
            conexao);

        if (tramiteEntreEntidadesValido) {

          if (esMensagens.contemErro()) {
            conexao.rollbackTransaction();
            esMensagens.adicionarNovoErro("Erro ao atualizar os tipos de processos externos.");
          } else {
            conexao.commitTransaction();
            esMensagens.adicionarNovoSucessoAtualizacao();
          }
        } else {
          conexao.rollbackTransaction();
          esMensagens
              .adicionarNovoErro("Tipo fluxo externo não pode conter locais de diferentes entidades.");
        }

      } catch (Exception e) {
        // Same rule as in cadastrar: any failure rolls back and becomes an error message.
        conexao.rollbackTransaction();
        esMensagens.adicionarNovoErro(e);
        e.printStackTrace();
      }
    }

    return esMensagens;
  }

  /**
   * Deletes one version, provided it belongs to the session's client and no process references it.
   * Processes are searched under the client resolved for the shared process table, which can
   * differ from the flow table's client. Inside one transaction it deletes step locals, then
   * steps, then the code's group links, then the flow row. A failure rolls back and is turned into
   * a message by tratarErroAoExcluir.
   */
  public EsMensagens excluir(UUID idTipoFluxoProcesso) {

    UUID idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt,
        TabelasCompartilhadas.PROCESSO);

    UUID idClienteTipoFluxoProcesso = new ComumControlador().idClienteTabelas(sessaoJwt,
        TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);

    EsMensagens esMensagens = new EsMensagens();

    try (Conexao conexao = new Conexao(sessaoJwt)) {

      TipoFluxoProcessoDAO tipoFluxoProcessoDao = new TipoFluxoProcessoDAO(conexao);
      TipoFluxoGrupoDAO tipoFluxoGrupoDao = new TipoFluxoGrupoDAO(conexao);

      TipoFluxoProcessoModel tipoFluxoProcesso =
          tipoFluxoProcessoDao.buscarTipoFluxoProcessoPorIdTipoFluxoProcesso(idTipoFluxoProcesso);

      if (tipoFluxoProcesso == null
          || !tipoFluxoProcesso.getIdCliente().equals(idClienteTipoFluxoProcesso)) {
        esMensagens.adicionarNovoErro("Tipo e Fluxo do Processo não encontrado.");
      } else {
        ProcessoDAO processoDao = new ProcessoDAO(conexao);

        List<ProcessoModel> processos = processoDao
            .buscarProcessoPorIdTipoFluxoProcesso(idClienteProcesso, idTipoFluxoProcesso);

        if (processos != null && !processos.isEmpty()) {
          esMensagens.adicionarNovoErro("Esta versão já tem processos e não pode ser excluída.");
        }
      }

      // Errors from either check end the call before any transaction is opened.
      if (esMensagens.contemErro()) {
        return esMensagens;
      }

      conexao.beginTransaction();

      try {

        // Local links are deleted before their step, so no link row is left pointing at a removed
        // step.
        List<EtapaProcessoModel> etapaProcessoList =
            tipoFluxoProcessoDao.listarEtapasProcessoPorIdTipoFluxoProcesso(idTipoFluxoProcesso);

        etapaProcessoList.stream().forEach(e -> {

          List<EtapaProcessoLocalModel> locaisEtapa =
              tipoFluxoProcessoDao.listarEtapasProcessoLocalPorIdEtapaProcesso(e.getIdEtapaProcesso());

          locaisEtapa.stream()
              .forEach(l -> tipoFluxoProcessoDao.excluir(l));

          e.setLocais(new ArrayList<EtapaProcessoLocalModel>());
          tipoFluxoProcessoDao.excluir(e);
        });

        Integer coditoTipoFluxoProcesso = tipoFluxoProcesso.getCodigo();

        // Group links are keyed by client and code, so deleting one version also removes the links
        // that the code's other versions read.
        tipoFluxoGrupoDao.excluirTipoFluxoGrupoPorIdClienteECodigoTipoFluxoProcesso(
            idClienteTipoFluxoProcesso, coditoTipoFluxoProcesso);

        // The flow's step list is emptied after the step rows were removed above and before the
        // flow itself is deleted.
        tipoFluxoProcesso.setEtapas(new ArrayList<EtapaProcessoModel>());
        tipoFluxoProcessoDao.excluir(tipoFluxoProcesso);

        conexao.commitTransaction();

        esMensagens.adicionarNovoSucessoExclusao();

      } catch (Exception e) {
        e.printStackTrace();
        conexao.rollbackTransaction();
        esMensagens.adicionar(tratarErroAoExcluir(e));
      }
    }

    return esMensagens;
  }

  /**
   * Builds the version choices for a code. When idCliente is given, it replaces the session's
   * client for the query. Rows are then kept only if the session's client owns them or they
   * tramitam entre entidades. Active versions get the suffix " - Ativa". Example: versions 1 and 2
   * with 2 active give the labels 1 and "2 - Ativa".
   */
  public List<OpcaoParaSelect> retornarListaDeVersoesPorCodigo(Integer codigo, UUID idCliente) {

    UUID idClienteTipoFluxoProcesso = new ComumControlador().idClienteTabelas(sessaoJwt,
        TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);

    // Kept aside so the filter below can compare each row's owner with the session's client after
    // idClienteTipoFluxoProcesso has been overridden.
    UUID idClienteLogado = idClienteTipoFluxoProcesso;

    if (idCliente != null) {
      idClienteTipoFluxoProcesso = idCliente;
    }

    List<TipoFluxoProcessoModel> tiposFluxosProcesso = new ArrayList<>();

    try (Conexao conexao = new Conexao(sessaoJwt)) {

      TipoFluxoProcessoDAO tipoFluxoProcessoDao = new TipoFluxoProcessoDAO(conexao);

      tiposFluxosProcesso = tipoFluxoProcessoDao
          .buscarListaDeVersaoPorIdClienteECodigo(idClienteTipoFluxoProcesso, codigo);

      // Versões de outro cliente só são listadas quando o fluxo tramita entre entidades
      if (tiposFluxosProcesso != null && !idClienteTipoFluxoProcesso.equals(idClienteLogado)) {
        tiposFluxosProcesso = tiposFluxosProcesso.stream()
            .filter(tipo -> idClienteLogado.equals(tipo.getIdCliente())
                || tipoFluxoProcessoDao.tipoFluxoTramitaEntreEntidades(
                    tipo.getIdTipoFluxoProcesso()))
            .collect(Collectors.toList());
      }
    }

    List<OpcaoParaSelect> retorno = new ArrayList<>();

    for (TipoFluxoProcessoModel tipoFluxoProcesso : tiposFluxosProcesso) {

      // The option value is always the version number. Only the label differs for the active
      // version.
      if (tipoFluxoProcesso.getAtivo().equals(SimNao.S)) {
        retorno.add(new OpcaoParaSelect(tipoFluxoProcesso.getVersao(),
            tipoFluxoProcesso.getVersao().toString() + " - Ativa"));
      } else {
        retorno.add(new OpcaoParaSelect(tipoFluxoProcesso.getVersao(), tipoFluxoProcesso.getVersao()));
      }
    }

    return retorno;
  }

  /**
   * Maps a deletion failure to a message. The exception's cause is cast to Hibernate's
   * ConstraintViolationException. A cause of another type throws ClassCastException, which the
   * outer catch turns into the generic message. A null cause and a null or blank constraint name
   * also get the generic message.
   */
  private EsMensagens tratarErroAoExcluir(Exception e) {

    EsMensagens esMensagens = new EsMensagens();

    try {

      ConstraintViolationException constraintViolationException = (ConstraintViolationException) e
          .getCause();

      if (constraintViolationException != null) {

        String constraintName = constraintViolationException.getConstraintName();

        if (constraintName != null && !constraintName.isBlank()) {

          // Matching on the suffix of the lowercased name means any prefix before the constraint
          // name, and upper-case spelling, still match.
          if (constraintName.toLowerCase().endsWith(FK_PROCESSO_TIPOFLUXPROC)) {
            esMensagens.adicionarNovoErro(
                "Tipo e Fluxo do processo está sendo utilizado no em Processo. Exclusão não permitida.");
          } else {
            esMensagens.adicionarNovoErro(
                "Erro ao excluir o Tipo e Fluxo do processo. " + e.getMessage());
          }
        } else {
          esMensagens.adicionarNovoErro(
              "Erro ao excluir o Tipo e Fluxo do processo. " + e.getMessage());
        }
      } else {
        esMensagens.adicionarNovoErro(
            "Erro ao excluir o Tipo e Fluxo do processo. " + e.getMessage());
      }

    } catch (Exception ex) {
      esMensagens
          .adicionarNovoErro("Erro ao excluir o Tipo e Fluxo do processo. " + e.getMessage());
    }

    return esMensagens;
  }

  /**
   * Paged steps of one flow. idCliente only chooses the connection user and does not filter
   * anything. The page number follows the same skip/take rule as carregarTelaListagem, and steps
   * come without locals.
   */
  public EtapaProcessoFormularioListagem listarEtapasProcesso(UUID idTipoFluxoProcesso,
      UUID idCliente,
      Integer skip, Integer take, String orderBy, String filter) {

    List<EtapaProcessoVO> retorno = new ArrayList<>();

    if (take == null) {
      take = VariavelSistema.LINHAS_DA_TABELAS;
    }

    Integer numeroPaginaAtual = 1;

    if (skip != null && skip > 0) {
      numeroPaginaAtual = (skip / take) + 1;
    }

    UsuarioLogado usuario;

    if (idCliente == null) {
      usuario = sessaoJwt;
    } else {
      usuario = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
    }

    EtapaProcessoFormularioListagem formulario = new EtapaProcessoFormularioListagem();

    try (Conexao conexao = new Conexao(usuario)) {

      TipoFluxoProcessoDAO tipoFluxoProcessoDao = new TipoFluxoProcessoDAO(conexao);

      Pagina<EtapaProcessoModel> etapasProcesso =
          tipoFluxoProcessoDao.listarEtapasProcessoPorIdTipoFluxoProcesso(idTipoFluxoProcesso,
              numeroPaginaAtual, take, orderBy, filter);

      retorno = etapasProcesso.getRegistros().stream()
          .map(item -> new EtapaProcessoVO(item, new ArrayList<>())).collect(Collectors.toList());

      formulario.setTotalCount(etapasProcesso.getQuantidadeTotal());
    }

    formulario.setData(retorno);

    return formulario;
  }

  /**
   * Phase names of a flow as select options, with the phase as the value and a null label. A null
   * list from the DAO gives an empty result.
   */
  public List<OpcaoParaSelect> listarFasesProcesso(UUID idTipoFluxoProcesso, UUID idCliente) {

    List<OpcaoParaSelect> retorno = new ArrayList<>();

    UsuarioLogado usuario;

    if (idCliente == null) {
      usuario = sessaoJwt;
    } else {
      usuario = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
    }

    try (Conexao conexao = new Conexao(usuario)) {

      TipoFluxoProcessoDAO tipoFluxoProcessoDao = new TipoFluxoProcessoDAO(conexao);

      List<String> list = tipoFluxoProcessoDao.listarFasesProcessoPorIdTipoFluxoProcesso(idTipoFluxoProcesso);

      if (list != null) {
        list.stream().forEach(l -> {
          retorno.add(new OpcaoParaSelect(l, null));
        });
      }
    }

    return retorno;
  }

  /**
   * Steps of a flow, optionally limited to one phase, as options whose value is the step id and
   * whose label is the step name.
   */
  public List<OpcaoParaSelect> listarEtapasProcessoOpcaoSelect(UUID idTipoFluxoProcesso, UUID idCliente, String fase) {

    List<OpcaoParaSelect> retorno = new ArrayList<>();

    UsuarioLogado usuario;

    if (idCliente == null) {
      usuario = sessaoJwt;
    } else {
      usuario = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
    }

    try (Conexao conexao = new Conexao(usuario)) {

      TipoFluxoProcessoDAO tipoFluxoProcessoDao = new TipoFluxoProcessoDAO(conexao);

      List<EtapaProcessoModel> etapasProcesso =
          tipoFluxoProcessoDao.listarEtapasProcessoPorIdTipoFluxoProcesso(idTipoFluxoProcesso, fase);

      if (etapasProcesso != null) {
        etapasProcesso.stream().forEach(item -> {
          retorno.add(new OpcaoParaSelect(item.getIdEtapaProcesso(), item.getNome()));
        });
      }
    }

    return retorno;
  }

  /**
   * Returns the step whose sequencia is one more than the given step's. A FINAL step starts as its
   * own answer and is replaced only if a step with the next sequence exists. If several steps
   * share that sequence, the last one in list order wins. Example: a step at sequence 2 returns
   * the step at 3, or null when there is none. The id must resolve to a step.
   */
  public EtapaProcessoVO buscarProximaEtapa(UUID idEtapaAtual) {

    EtapaProcessoVO retorno = null;

    try (Conexao conexao = new Conexao(sessaoJwt)) {

      TipoFluxoProcessoDAO tipoFluxoProcessoDao = new TipoFluxoProcessoDAO(conexao);

      EtapaProcessoModel etapa =
          tipoFluxoProcessoDao.buscarEtapaProcessoPorIdEtapaProcesso(idEtapaAtual);

      if (etapa.getEtapa().equals(EtapaProcesso.FINAL)) {
        retorno = new EtapaProcessoVO(etapa, null);
      }

      List<EtapaProcessoModel> etapas =
          tipoFluxoProcessoDao.listarEtapasProcessoPorIdTipoFluxoProcesso(etapa
              .getTipoFluxoProcesso().getIdTipoFluxoProcesso());

      for (EtapaProcessoModel item : etapas) {

        if (item.getSequencia().equals(etapa.getSequencia() + 1)) {
          retorno = new EtapaProcessoVO(item, null);
        }
      }
    }

    return retorno;
  }

  public LocalTramitacaoFormularioListagem buscarLocaisEtapa(UUID idEtapaProcesso,
      SimNao todosLocais,
      Integer skip,
      Integer take, String orderBy, String filter, UUID idCliente) {

    LocalTramitacaoFormularioListagem formulario = new LocalTramitacaoFormularioListagem();

    List<UUID> idClientes = new ArrayList<>();

    Integer numeroPaginaAtual = 1;

    if (take == null) {
      take = VariavelSistema.LINHAS_DA_TABELAS;
    }

    if (skip != null && skip > 0) {
      numeroPaginaAtual = (skip / take) + 1;
    }

    UsuarioLogado usuarioConexao;

    if (idCliente == null) {
      usuarioConexao = sessaoJwt;
    } else {
      usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
    }

    try (Conexao conexao = new Conexao(usuarioConexao)) {

      // An explicit idCliente is used directly as the owner of locals, without being resolved
      // through ComumControlador.
      UUID idClienteLocalTramitacao = (idCliente != null) ? idCliente
          : new ComumControlador().idClienteTabelas(sessaoJwt,
              TabelasCompartilhadas.LOCAL_TRAMITACAO);

      idClientes = new ParametroDAO(conexao)
          .buscarParametroTramitaEntreEntidades(idClienteLocalTramitacao);

      // The fallback guarantees a one-element client list, so the paged query and the name lookup
      // always receive at least one id.
      if (idClientes == null || idClientes.isEmpty()) {
        idClientes = new ArrayList<>();
        idClientes.add(idClienteLocalTramitacao);
      }

      if (todosLocais.equals(SimNao.N)) {

        Pagina<LocalTramitacaoModel> locaisEtapa = new TipoFluxoProcessoDAO(conexao)
            .listarLocalTramitacaoPorIdEtapaProcesso(idEtapaProcesso, numeroPaginaAtual, take,
                orderBy, filter);

        formulario.setTotalCount(locaisEtapa.getQuantidadeTotal());

        formulario.setData(locaisEtapa.getRegistros().stream()
            .map(item -> new LocalTramitacaoListagemVO(item))
            .collect(Collectors.toList()));
      } else {

        Pagina<LocalTramitacaoModel> locais = new LocalTramitacaoDAO(conexao)
            .listarLocalTramitacaoPaginadoPorIdClienteEPaginaERegistroPorPagina(idClientes,
                numeroPaginaAtual, take,
                orderBy, filter, null);

        formulario.setTotalCount(locais.getQuantidadeTotal());

        formulario.setData(locais.getRegistros().stream()
            .map(item -> new LocalTramitacaoListagemVO(item))
            .collect(Collectors.toList()));
      }
    }

    new ClienteController().setNomeCliente(formulario, idClientes);

    return formulario;
  }

  /**
   * One step by id, without locals. Returns null when the id is unknown.
   */
  public EtapaProcessoVO buscarEtapa(UUID idEtapaProcesso) {

    EtapaProcessoVO retorno = null;

    try (Conexao conexao = new Conexao(sessaoJwt)) {

      TipoFluxoProcessoDAO tipoFluxoProcessoDao = new TipoFluxoProcessoDAO(conexao);

      EtapaProcessoModel etapa =
          tipoFluxoProcessoDao.buscarEtapaProcessoPorIdEtapaProcesso(idEtapaProcesso);

      if (etapa != null) {
        retorno = new EtapaProcessoVO(etapa, null);
      }
    }

    return retorno;
  }

  /**
   * Unpaged steps of a flow for one phase, with totalCount set to the list size. A null DAO result
   * leaves the data empty and the count unset.
   */
  public EtapaProcessoFormularioListagem listarEtapasProcesso(UUID idTipoFluxoProcesso,
      UUID idCliente, String fase) {

    List<EtapaProcessoVO> retorno = new ArrayList<>();

    UsuarioLogado usuario;

    if (idCliente == null) {
      usuario = sessaoJwt;
    } else {
      usuario = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
    }

    EtapaProcessoFormularioListagem formulario = new EtapaProcessoFormularioListagem();

    try (Conexao conexao = new Conexao(usuario)) {

      TipoFluxoProcessoDAO tipoFluxoProcessoDao = new TipoFluxoProcessoDAO(conexao);

      List<EtapaProcessoModel> etapasProcesso =
          tipoFluxoProcessoDao.listarEtapasProcessoPorIdTipoFluxoProcesso(idTipoFluxoProcesso, fase);

      if (etapasProcesso != null) {
        retorno = etapasProcesso.stream().map(item -> new EtapaProcessoVO(item, new ArrayList<>()))
            .collect(Collectors.toList());

        formulario.setTotalCount(etapasProcesso.size());
      }
    }

    formulario.setData(retorno);

    return formulario;
  }

  /**
   * Raw step models of a flow across all phases, since fase is passed as null. They are returned
   * after the connection has closed.
   */
  public List<EtapaProcessoModel> listarEtapasTipoProcesso(UUID idTipoFluxoProcesso, UUID idCliente) {

    UsuarioLogado usuario;

    if (idCliente == null) {
      usuario = sessaoJwt;
    } else {
      usuario = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
    }

    List<EtapaProcessoModel> etapasProcesso = new ArrayList<>();

    try (Conexao conexao = new Conexao(usuario)) {

      TipoFluxoProcessoDAO tipoFluxoProcessoDao = new TipoFluxoProcessoDAO(conexao);

      etapasProcesso =
          tipoFluxoProcessoDao.listarEtapasProcessoPorIdTipoFluxoProcesso(idTipoFluxoProcesso, null);
    }

    return etapasProcesso;
  }

  /**
   * Looks up, by client and code, the version the DAO treats as not confirmed. Returns null when
   * there is none.
   */
  public TipoFluxoProcessoVO buscarTipoFluxoProcessoNaoConfirmado(Integer codigo) {

    TipoFluxoProcessoVO tipoFluxoProcesso = null;

    UUID idClienteTipoFluxoProcesso = new ComumControlador().idClienteTabelas(sessaoJwt,
        TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);

    try (Conexao conexao = new Conexao(sessaoJwt)) {

      TipoFluxoProcessoDAO tipoFluxoProcessoDao = new TipoFluxoProcessoDAO(conexao);

      TipoFluxoProcessoModel tipoFluxoProcessoModel =
          tipoFluxoProcessoDao.buscarTipoFluxoProcessoPorIdTipoFluxoProcessoNaoConfirmado(
              idClienteTipoFluxoProcesso, codigo);

      if (tipoFluxoProcessoModel != null) {
        tipoFluxoProcesso = new TipoFluxoProcessoVO(tipoFluxoProcessoModel);
      }
    }

    return tipoFluxoProcesso;
  }

  /**
   * Latest versions that are active. The filter string names tipo.ativo = 'S' and is passed
   * unchanged to the DAO.
   */
  public List<TipoFluxoProcessoModel> listarUltimasVersoesAtivas(UUID idCliente) {

    UUID idClienteTipoFluxoProcesso;

    UsuarioLogado usuario;

    if (idCliente == null) {
      idClienteTipoFluxoProcesso = new ComumControlador().idClienteTabelas(sessaoJwt,
          TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);
      usuario = sessaoJwt;
    } else {
      idClienteTipoFluxoProcesso = new ComumControlador().idClienteTabelas(idCliente,
          TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);
      usuario = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
    }

    List<TipoFluxoProcessoModel> tipoFluxoProcessoList = new ArrayList<>();

    String filter = "AND tipo.ativo = 'S'";

    try (Conexao conexao = new Conexao(usuario)) {

      TipoFluxoProcessoDAO tipoFluxoProcessoDao = new TipoFluxoProcessoDAO(conexao);

      tipoFluxoProcessoList =
          tipoFluxoProcessoDao.listarTipoFluxoProcessoUltimaVersao(idClienteTipoFluxoProcesso, filter);
    }

    return tipoFluxoProcessoList;
  }

  /**
   * Flows as select options, filtered by text, characteristic and form. Each option uses the flow
   * id as its value and the description plus version as its label. Example: version 3 renders as
   * the description followed by " - v3".
   */
  public List<OpcaoParaSelect> listar(String filter, UUID idCliente,
      TipoCaracteristica caracteristica, UUID idFormulario) {

    UUID idClienteTipoFluxoProcesso;
    UsuarioLogado usuario;

    if (idCliente == null) {
      idClienteTipoFluxoProcesso = new ComumControlador().idClienteTabelas(sessaoJwt,
          TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);
      usuario = sessaoJwt;
    } else {
      idClienteTipoFluxoProcesso = new ComumControlador().idClienteTabelas(idCliente,
          TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);
      usuario = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
    }

    List<OpcaoParaSelect> tipoProcessoList = new ArrayList<>();

    try (Conexao conexao = new Conexao(usuario)) {

      List<TipoFluxoProcessoModel> tipoFluxoProcessoList =
          new TipoFluxoProcessoDAO(conexao).listar(idClienteTipoFluxoProcesso, filter,
              caracteristica, idFormulario);

      tipoProcessoList = tipoFluxoProcessoList.stream().map((t) -> {
        return new OpcaoParaSelect(t.getIdTipoFluxoProcesso(),
            t.getTipoProcesso() + " - v" + t.getVersao());
      }).collect(Collectors.toList());
    }

    return tipoProcessoList;
  }

  public LocalTramitacaoFormularioListagem listarLocais(UUID idEtapaProcesso, SimNao todosLocais,
      UUID idCliente) {

    LocalTramitacaoFormularioListagem formulario = new LocalTramitacaoFormularioListagem();

    UsuarioLogado usuarioConexao;

    if (idCliente == null) {
      usuarioConexao = sessaoJwt;
    } else {
      usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
    }

    List<UUID> idClientes = new ArrayList<>();

    try (Conexao conexao = new Conexao(usuarioConexao)) {

      List<LocalTramitacaoModel> locais = new ArrayList<>();

      UUID idClienteLocalTramitacao = (idCliente != null) ? idCliente
          : new ComumControlador().idClienteTabelas(sessaoJwt,
              TabelasCompartilhadas.LOCAL_TRAMITACAO);

      idClientes = new ParametroDAO(conexao)
          .buscarParametroTramitaEntreEntidades(idClienteLocalTramitacao);

      if (idClientes == null || idClientes.isEmpty()) {
        idClientes = new ArrayList<>();
        idClientes.add(idClienteLocalTramitacao);
      }

      if (todosLocais.equals(SimNao.N)) {

        locais = new TipoFluxoProcessoDAO(conexao)
            .listarLocalTramitacaoPorIdEtapaProcesso(idEtapaProcesso);
      } else {

        EtapaProcessoModel etapaProcesso =
            new TipoFluxoProcessoDAO(conexao).buscarEtapaProcessoPorIdEtapaProcesso(idEtapaProcesso);

        TipoFluxoProcessoModel tipoFluxoProcesso = etapaProcesso.getTipoFluxoProcesso();

        // An external flow, or a client with no inter-entity partners, sees only its own locals
        // here.
        if (idClientes.size() > 1 && tipoFluxoProcesso.getInterno().equals(SimNao.S)) {
          locais = new TipoFluxoProcessoDAO(conexao).listarLocaisTramitacaoPorListIdsCliente(idClientes);
        } else {
          locais = new TipoFluxoProcessoDAO(conexao)
              .listarLocalTramitacaoPorIdCliente(idClienteLocalTramitacao);
        }
      }

      formulario.setTotalCount(locais.size());

      formulario.setData(locais.stream()
          .map(item -> new LocalTramitacaoListagemVO(item))
          .collect(Collectors.toList()));
    }

    new ClienteController().setNomeCliente(formulario, idClientes);

    return formulario;
  }

  /**
   * Options come directly from the enum's own list.
   */
  public List<OpcaoParaSelect> listarQuemVisualizaProcessoSigiloso() {

    return QuemVisualizaProcessoSigiloso.getOpcoes();
  }

  /**
   * Options come directly from the enum's own list.
   */
  public List<OpcaoParaSelect> listarQuemRecebeProcessoSigiloso() {

    return QuemRecebeProcessoSigiloso.getOpcoes();
  }

  /**
   * Active flows as options whose value is the code, not the id. A choice therefore names a code
   * rather than one specific version.
   */
  public List<OpcaoParaSelect> listarTipoFluxoProcessoAtivo(String filter, UUID idCliente) {

    UUID idClienteTipoFluxoProcesso;
    UsuarioLogado usuario;

    if (idCliente == null) {
      idClienteTipoFluxoProcesso = new ComumControlador().idClienteTabelas(sessaoJwt,
          TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);
      usuario = sessaoJwt;
    } else {
      idClienteTipoFluxoProcesso = new ComumControlador().idClienteTabelas(idCliente,
          TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);
      usuario = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
    }

    List<OpcaoParaSelect> tipoProcessoList = new ArrayList<>();

    try (Conexao conexao = new Conexao(usuario)) {

      List<TipoFluxoProcessoModel> tipoFluxoProcessoList =
          new TipoFluxoProcessoDAO(conexao).listarTipoFluxoProcessoAtivo(idClienteTipoFluxoProcesso,
              filter);

      tipoProcessoList = tipoFluxoProcessoList.stream().map((t) -> {
        return new OpcaoParaSelect(t.getCodigo(), t.getTipoProcesso());
      }).collect(Collectors.toList());
    }

    return tipoProcessoList;
  }

  /**
   * Runs the same phase query by flow id as listarFasesProcesso.
   */
  public List<OpcaoParaSelect> listarFasesPorCodigo(UUID idTipoFluxoProcesso, UUID idCliente) {

    List<OpcaoParaSelect> retorno = new ArrayList<>();

    UsuarioLogado usuario;

    if (idCliente == null) {
      usuario = sessaoJwt;
    } else {
      usuario = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
    }

    try (Conexao conexao = new Conexao(usuario)) {

      TipoFluxoProcessoDAO tipoFluxoProcessoDao = new TipoFluxoProcessoDAO(conexao);

      List<String> list = tipoFluxoProcessoDao.listarFasesProcessoPorIdTipoFluxoProcesso(idTipoFluxoProcesso);

      if (list != null) {
        list.stream().forEach(l -> {
          retorno.add(new OpcaoParaSelect(l, null));
        });
      }
    }

    return retorno;
  }

  /**
   * True when the given id equals the session's client for the shared flow table. A null argument
   * gives false.
   */
  public boolean tipoFluxoPertenceAoClienteLogado(UUID idClienteTipoFluxo) {

    UUID idCliente = new ComumControlador().idClienteTabelas(sessaoJwt,
        TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);
    return idCliente.equals(idClienteTipoFluxo);
  }

  // Fluxo externo só é válido se todos os locais pertencem ao mesmo cliente
  private boolean validarTipoFluxoTramitreEntreEntidadeComoInterno(SimNao interno,
      List<UUID> idLocais, Conexao conexao) {

    // Internal flows pass without any lookup.
    if (interno.equals(SimNao.S)) {
      return true;
    }

    UUID idCliente = null;
    boolean valido = true;

    // The first local that loads fixes the client. Locals that fail to load are skipped, and the
    // first mismatch stops the loop. Example: locals of clients A, A, B give false, and an empty
    // list gives true.
    for (UUID id : idLocais) {

      LocalTramitacaoModel localTramitacao =
          (LocalTramitacaoModel) conexao.buscar(LocalTramitacaoModel.class, id);

      if (localTramitacao == null) {
        continue;
      }

      if (idCliente == null) {
        idCliente = localTramitacao.getIdCliente();
      } else if (!idCliente.equals(localTramitacao.getIdCliente())) {
        valido = false;
        break;
      }
    }

    return valido;
  }

}
