/*
 * Serves the screens and integration calls for external process types: paged listing, fetching
 * one, creating, updating and deleting, and reading the linked flow with its steps and places.
 * Each public operation resolves the client id for the shared table, either from the JWT session
 * or from an explicit client id run as the integration user. It then opens its own Conexao in
 * try-with-resources, works through TipoProcessoExternoDAO and TipoFluxoProcessoDAO, and reports
 * outcomes in EsMensagens instead of throwing. Writes run between begin and commit, with rollback
 * on validation errors or caught exceptions. validarTipoProcessoExterno and
 * ajustarTipoFluxoProcessoAtivo instead work on a connection the caller owns and leave transaction
 * control to the caller.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.externo;

import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.VariavelSistema;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoListagemVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.EtapaProcessoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.TipoFluxoProcessoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.TipoFluxoProcessoVO;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.externo.TipoProcessoExternoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.externo.TipoProcessoExternoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcessoLocalModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoFluxoProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoFluxoProcessoModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.front.paginacao.Pagina;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

public class TipoProcessoExternoControlador {

    /**
     * Session of the logged-in user. It is both the UsuarioLogado handed to each Conexao and the
     * source for resolving client ids, except in the overloads that receive an explicit idCliente.
     */
    private TramitacaoProcessoSessaoJwt sessaoJwt;

    public TipoProcessoExternoControlador(TramitacaoProcessoSessaoJwt sessaoJwt) {
        this.sessaoJwt = sessaoJwt;
    }

    /**
     * Session variant: delegates with a null client, so the session's user and client are used.
     */
    public TipoProcessoExternoFormularioListagem carregarTelaListagem(Integer skip, Integer take, String orderBy, String filter) {
        return carregarTelaListagem(skip, take, orderBy, filter, null);
    }

    /**
     * Converts skip/take offsets into the 1-based page number the DAO expects, then wraps that
     * page's rows and the total count for the grid. A null take falls back to
     * VariavelSistema.LINHAS_DA_TABELAS before the division, so take must not be zero when skip is
     * positive.
     */
    public TipoProcessoExternoFormularioListagem carregarTelaListagem(Integer skip, Integer take, String orderBy, String filter, UUID idCliente) {

        TipoProcessoExternoFormularioListagem formulario = new TipoProcessoExternoFormularioListagem();

        Integer numeroPaginaAtual = 1;//numero da pagina atual começa em 1
        if (take == null) {
            take = VariavelSistema.LINHAS_DA_TABELAS;
        }
        if (skip != null) {
            if (skip > 0) {
                // Integer division rounds down. Skip 20 with take 10 gives page 3, and skip 25
                // with take 10 also gives page 3, so an offset off a page boundary lands on the
                // page that contains it. A null, zero or negative skip stays on page 1.
                numeroPaginaAtual = skip / take + 1;
            }
        }

        UUID idCLienteTipoProcessoExterno;
        UsuarioLogado usuario;
        // Without idCliente, the session's client and user are used. With it, the table client is
        // derived from the given id and the connection runs as the fixed integration user, for
        // callers that have no session.
        if (idCliente == null) {
            idCLienteTipoProcessoExterno = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.TIPO_PROCESSO_EXTERNO);
            usuario = sessaoJwt;
        } else {
            idCLienteTipoProcessoExterno = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.TIPO_PROCESSO_EXTERNO);
            usuario = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        }

        Pagina<TipoProcessoExternoModel> paginaTipos;
        // The connection is closed at the end of this block, before the rows are mapped into list
        // VOs.
        try (Conexao conexao = new Conexao(usuario)) {
            paginaTipos = new TipoProcessoExternoDAO(conexao)
                    .listarTipoProcessoExternoPaginadoPorIdClienteEPaginaERegistroPorPagina(
                            idCLienteTipoProcessoExterno,
                            numeroPaginaAtual,
                            take,
                            orderBy,
                            filter);
        }

        formulario.setData(paginaTipos.getRegistros()
                .stream()
                .map(tipo -> {
                    return new TipoProcessoExternoListagemVO(tipo);
                })
                .collect(Collectors.toList()));

        // totalCount comes from the page's quantidadeTotal, not from the number of rows mapped
        // above.
        formulario.setTotalCount(paginaTipos.getQuantidadeTotal());

        return formulario;
    }

    /**
     * Loads one external type for display. An unknown id and an id belonging to another client
     * both yield the same error in the form rather than an exception, so a foreign id cannot be
     * told apart from a missing one.
     */
    public TipoProcessoExternoFormulario buscar(UUID idTipoProcessoExterno) {

        TipoProcessoExternoFormulario formulario = new TipoProcessoExternoFormulario();
        UUID idCLienteTipoProcessoExterno = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.TIPO_PROCESSO_EXTERNO);
        EsMensagens esMensagens = new EsMensagens();

        TipoProcessoExternoModel tipo;
        try (Conexao conexao = new Conexao(sessaoJwt)) {

            TipoProcessoExternoDAO tipoDao = new TipoProcessoExternoDAO(conexao);

            //VALIDA: (1) Formulario: buscarTipoProcessoExternoPorIdTipoProcessoExterno
            tipo = tipoDao.buscarTipoProcessoExternoPorIdTipoProcessoExterno(idTipoProcessoExterno);
            //VALIDA: EXISTE UM tipo COM ESSE ID TIPO E NO ID CLIENTE
            if ((tipo == null) || (!tipo.getIdCliente().equals(idCLienteTipoProcessoExterno))) {
                esMensagens.adicionarNovoErro("Tipo processo externo não encontrado.");
                formulario.setEsMensagens(esMensagens);
                // Returning inside the try still closes the connection, and the form's tipo stays
                // the default empty VO.
                return formulario;
            }
        }

        //FORMATA ALGUNS VALORES
        TipoProcessoExternoVO tipoProcessoExternoVO = new TipoProcessoExternoVO(tipo);
        //USUARIO CRIADOR
        tipoProcessoExternoVO.setUsuarioCriador(new ContaControlador().obterNomeUsuario(tipo.getIdUsuarioCriador()));
        //USUARIO AUTALIZADOR (SE TIVER)
        if (tipo.getIdUsuarioAtualizador() != null) {
            // User names are resolved after the connection has closed, through ContaControlador.
            // The updater is looked up only when one is recorded, so a type that was never updated
            // leaves that field unset.
            tipoProcessoExternoVO.setUsuarioAtualizador(new ContaControlador().obterNomeUsuario(tipo.getIdUsuarioAtualizador()));
        }
        formulario.setTipo(tipoProcessoExternoVO);

        return formulario;
    }

    /**
     * Collects every problem instead of stopping at the first, so the caller gets all messages at
     * once. It reads through the caller's connection and never begins, commits or rolls back. The
     * flow must exist, must not be inactive (SimNao.N) and must belong to idClienteTipoFluxo. The
     * name is optional but capped at 250 characters, while description and icon are required and
     * also capped at 250.
     */
    public EsMensagens validarTipoProcessoExterno(TipoProcessoExternoVO tipoProcessoExterno,
                                                  Conexao conexao,
                                                  UUID idClienteTipoFluxo) {

        //INICIALIZA
        EsMensagens esMensagens = new EsMensagens();

        if (tipoProcessoExterno.getIdTipoFluxoProcesso() == null) {
            esMensagens.adicionarNovoErro("Tipo e fluxo do processo é obrigatório.");
        } else {
            //Cria um TipoFluxoProcessoDAO
            TipoFluxoProcessoDAO tipoFluxoProcessoDao = new TipoFluxoProcessoDAO(conexao);

            //VALIDA: (1) Formulario: buscarTipoFluxoProcessoPorIdTipoFluxoProcesso
            TipoFluxoProcessoModel tipoFluxo = tipoFluxoProcessoDao.buscarTipoFluxoProcessoPorIdTipoFluxoProcesso(tipoProcessoExterno.getIdTipoFluxoProcesso());
            //VALIDA: EXISTE UMA tipo COM ESSE ID TIPO E NO ID CLIENTE
            if (tipoFluxo == null || tipoFluxo.getAtivo().equals(SimNao.N) || !tipoFluxo.getIdCliente().equals(idClienteTipoFluxo)) {
                esMensagens.adicionarNovoErro("Tipo e fluxo do processo não encontrado.");
            }
        }

        if (tipoProcessoExterno.getNome() != null && tipoProcessoExterno.getNome().length() > 250)
            esMensagens.adicionarNovoErro("Nome excede o tamanho máximo (250).");

        if (tipoProcessoExterno.getDescricao() == null) {
            esMensagens.adicionarNovoErro("Descrição é obrigatório.");
        } else if (tipoProcessoExterno.getDescricao().length() > 250) {
            esMensagens.adicionarNovoErro("Descrição excede o tamanho máximo (250).");
        }

        if (tipoProcessoExterno.getIcone() == null) {
            esMensagens.adicionarNovoErro("Ícone é obrigatório.");
        } else if (tipoProcessoExterno.getIcone().length() > 250) {
            esMensagens.adicionarNovoErro("Ícone excede o tamanho máximo (250).");
        }

        return esMensagens;
    }

    /**
     * Creates a new external type under the session's client and assigns the next sequential code
     * for that client inside the same transaction as the insert.
     */
    public EsMensagens cadastrar(TipoProcessoExternoFormulario formulario) {

        //INICIALIZA FORMULARIO
        if (formulario == null) {
            // A null form is replaced by one whose tipo is an empty VO, so formulario.getTipo() is
            // not null below.
            formulario = new TipoProcessoExternoFormulario();
        }

        //INICIALIZA
        EsMensagens esMensagens = new EsMensagens();
        // Two separate client ids are needed. The external-type one is stored on the new record,
        // and the flow one is used to check that the chosen flow belongs to the client.
        UUID idCLienteTipoProcessoExterno = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.TIPO_PROCESSO_EXTERNO);
        UUID idClienteTipoFluxo = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);

        TipoProcessoExternoModel tipoProcessoExterno = new TipoProcessoExternoModel();
        // The model is filled from the VO before validation; if validation fails, it is simply
        // discarded.
        tipoProcessoExterno = formulario.getTipo().popularTipoProcessoExternoModelAtravesDoFormulario(tipoProcessoExterno);
        tipoProcessoExterno.setIdCliente(idCLienteTipoProcessoExterno);

        //CONECTA AO BANCO
        try (Conexao conexao = new Conexao(sessaoJwt)) {

            //CRIA UM TipoProcessoExternoDAO
            TipoProcessoExternoDAO tipoProcessoExternoDao = new TipoProcessoExternoDAO(conexao);

            //INICIA UMA TRANSAÇÃO
            conexao.beginTransaction();

            //VALIDA (1) Cadastrar: validarTipoProcessoExterno
            esMensagens.adicionar(validarTipoProcessoExterno(formulario.getTipo(), conexao, idClienteTipoFluxo));
            // Validation runs after beginTransaction, so on errors the still-empty transaction is
            // rolled back before returning.
            if (esMensagens.contemErro()) {
                conexao.rollbackTransaction();
                return esMensagens;
            }

            // Code lookup, increment and insert share one transaction. If the last code is 7, the
            // new record gets 8. Any exception from these steps or the commit rolls back and
            // becomes an error message instead of propagating.
            try {

                //OBTER O ULTIMO CODIGO DE tipo CADASTRADO PARA AQUELE ID CLIENTE
                Integer codigo = tipoProcessoExternoDao.buscarUltimoCodigoPorIdCliente(idCLienteTipoProcessoExterno);

                //INCREMENTA
                tipoProcessoExterno.setCodigo(codigo + 1);

                //gravar
                tipoProcessoExterno = tipoProcessoExternoDao.gravar(tipoProcessoExterno);

                //FECHA A TRANSAÇÃO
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
     * Updates an existing external type. It loads the stored model, checks that it belongs to the
     * session's client, validates the form and writes the VO's values onto that loaded model
     * before saving.
     */
    public EsMensagens atualizar(UUID idTipoProcessoExterno, TipoProcessoExternoFormulario formulario) {

        //INICIALIZA FORMULARIO
        if (formulario == null) {
            formulario = new TipoProcessoExternoFormulario();
        }

        UUID idCLienteTipoProcessoExterno = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.TIPO_PROCESSO_EXTERNO);
        UUID idClienteTipoFluxo = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);

        //INICIALIZA
        EsMensagens esMensagens = new EsMensagens();

        //CONECTA AO BANCO
        try (Conexao conexao = new Conexao(sessaoJwt)) {

            //CRIA UM TipoProcessoExternoDAO
            TipoProcessoExternoDAO tipoProcessoExternoDao = new TipoProcessoExternoDAO(conexao);

            //VALIDA: (1)Atualizar: buscarTipoProcessoExternoPorIdTipoProcessoExterno
            TipoProcessoExternoModel tipoProcessoExterno = tipoProcessoExternoDao.buscarTipoProcessoExternoPorIdTipoProcessoExterno(idTipoProcessoExterno);
            //VALIDA: EXISTE UM tipo COM ESSE ID TIPO E NO ID CLIENTE
            if ((tipoProcessoExterno == null) || (!tipoProcessoExterno.getIdCliente().equals(idCLienteTipoProcessoExterno))) {
                // The not-found error is only recorded here. Execution continues into validation
                // so its messages are added too, and the combined errors trigger the rollback and
                // return below, before the null model could be populated.
                esMensagens.adicionarNovoErro("Tipo de processo externo não encontrado.");
            }

            //INICIA UMA TRANSAÇÃO
            conexao.beginTransaction();

            //VALIDA (2) Atualizar: validarTipoProcessoExterno
            esMensagens.adicionar(validarTipoProcessoExterno(formulario.getTipo(), conexao, idClienteTipoFluxo));
            if (esMensagens.contemErro()) {
                conexao.rollbackTransaction();
                return esMensagens;
            }

            //POPULAR
            tipoProcessoExterno = formulario.getTipo().popularTipoProcessoExternoModelAtravesDoFormulario(tipoProcessoExterno);

            // Any exception from gravar or the commit rolls back and is turned into an error
            // message.
            try {

                //gravar
                tipoProcessoExterno = tipoProcessoExternoDao.gravar(tipoProcessoExterno);

                //FECHA A TRANSAÇÃO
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
     * Deletes an external type after the same ownership check as buscar. Unlike atualizar, it
     * returns before opening a transaction when the check fails.
     */
    public EsMensagens excluir(UUID idTipoProcessoExterno) {

        UUID idCLienteTipoProcessoExterno = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.TIPO_PROCESSO_EXTERNO);

        //INICIALIZA
        EsMensagens esMensagens = new EsMensagens();

        //CONECTA AO BANCO
        try (Conexao conexao = new Conexao(sessaoJwt)) {

            //CRIA UM TipoProcessoExternoDAO
            TipoProcessoExternoDAO tipoProcessoExternoDao = new TipoProcessoExternoDAO(conexao);

            //VALIDA: (1)Excluir: buscarTipoProcessoExternoPorIdTipoProcessoExterno
            TipoProcessoExternoModel tipoProcessoExterno = tipoProcessoExternoDao.buscarTipoProcessoExternoPorIdTipoProcessoExterno(idTipoProcessoExterno);
            //VALIDA: EXISTE UM tipo COM ESSE ID TIPO E NO ID CLIENTE
            if ((tipoProcessoExterno == null) || (!tipoProcessoExterno.getIdCliente().equals(idCLienteTipoProcessoExterno))) {
                esMensagens.adicionarNovoErro("Tipo de processo externo não encontrado.");
            }

            if (esMensagens.contemErro()) {
                return esMensagens;
            }

            //INICIA UMA TRANSAÇÃO
            conexao.beginTransaction();

            // Any exception from excluir or the commit rolls back and is reported as an error
            // message.
            try {

                //apagar tipo
                tipoProcessoExternoDao.excluir(tipoProcessoExterno);

                //FECHA A TRANSAÇÃO
                conexao.commitTransaction();

                esMensagens.adicionarNovoSucessoExclusao();

            } catch (Exception e) {

                conexao.rollbackTransaction();

                esMensagens.adicionarNovoErro(e);
            }

        }

        return esMensagens;
    }

    /**
     * Moves every external type that points at another version sharing the given flow's code onto
     * the given flow. It uses the caller's connection and does not manage the transaction, so
     * exceptions from gravar propagate to the caller. Example: versions A, B and C share code 5
     * and B is passed in; types linked to A and C are relinked to B, and types already on B are
     * left untouched.
     */
    public EsMensagens ajustarTipoFluxoProcessoAtivo(UUID idTipoFluxoProcesso,
                                                     Conexao conexao) {

        EsMensagens esMensagens = new EsMensagens();

        UUID idClienteTipoFluxoProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);
        TipoProcessoExternoDAO tipoProcessoExternoDao = new TipoProcessoExternoDAO(conexao);
        TipoFluxoProcessoDAO tipoFluxoProcessoDao = new TipoFluxoProcessoDAO(conexao);

        //(1)BUSCA O TIPO DE PROCESSO

        TipoFluxoProcessoModel tipoFluxoProcesso = tipoFluxoProcessoDao.buscarTipoFluxoProcessoPorIdTipoFluxoProcesso(idTipoFluxoProcesso);

        //(2)VALIDA: SE EXISTE O TIPO DE PROCESSO E SE ELE É DESSE CLIENTE
        if (tipoFluxoProcesso == null || !tipoFluxoProcesso.getIdCliente().equals(idClienteTipoFluxoProcesso)) {
            // An unknown flow id, or one belonging to another client, returns an error with
            // nothing changed.
            esMensagens.adicionarNovoErro("Tipo e Fluxo do Processo não encontrado.");
            return esMensagens;
        }

        //(3)BUSCAR TODAS AS VERSÕES QUE TEM O MESMO CODIGO
        List<TipoFluxoProcessoModel> tiposFluxosProcesso = tipoFluxoProcessoDao.buscarListaDeVersaoPorIdClienteECodigo(idClienteTipoFluxoProcesso, tipoFluxoProcesso.getCodigo());

        //(4)PARA CADA FLUXO ENCONTRADO COM O MESMO CODIGO VERIFICA SE ELE É DIFERENTE DO FLUXO INFORMADO
        for (TipoFluxoProcessoModel tipoFluxo : tiposFluxosProcesso) {

            // Skips the version passed in, so only the other versions' external types are
            // rewritten.
            if (!tipoFluxo.getIdTipoFluxoProcesso().equals(tipoFluxoProcesso.getIdTipoFluxoProcesso())) {

                //(5)BUSCAR OS TIPOS QUE TEM O FLUXO ANTIGO
                List<TipoProcessoExternoModel> tipos = tipoProcessoExternoDao.buscarTiposExternoPeloIdTipoFluxoProcesso(tipoFluxo.getIdTipoFluxoProcesso());

                //(6)AJUSTAR AS VERSÕES QUE TEM O FLUXO ANTIGO PARA PUXAR O NOVO FLUXO PERTENCENTE AO TIPO DE PROCESSO
                for (TipoProcessoExternoModel tipo : tipos) {

                    //(7)ALTERAR O VINCULO DO TIPO DE PROCESSO ANTERIOR COM O VINCULO DO ATUAL
                    tipo.setTipoFluxo(tipoFluxoProcesso);

                    //GRAVAR O TIPO AJUSTADO
                    tipoProcessoExternoDao.gravar(tipo);
                }
            }
        }
        return esMensagens;
    }

    /**
     * Session variant: delegates with a null client.
     */
    public TipoFluxoProcessoFormulario buscarTipoProcesso(UUID idTipoProcessoExterno) {
        return buscarTipoProcesso(idTipoProcessoExterno, null);
    }

    /**
     * Returns the flow linked to an external type, with its steps and each step's places.
     * Ownership is checked against the flow table's client, not the external-type table's client.
     */
    public TipoFluxoProcessoFormulario buscarTipoProcesso(UUID idTipoProcessoExterno, UUID idCliente) {

        TipoFluxoProcessoFormulario formulario = new TipoFluxoProcessoFormulario();
        EsMensagens esMensagens = new EsMensagens();
        TipoFluxoProcessoModel tipoFluxoProcesso = null;

        UUID idClienteTipoFluxoProcesso;
        UsuarioLogado usuario;
        // Same choice of client and user as in carregarTelaListagem, but for the flow table.
        if (idCliente == null) {
            idClienteTipoFluxoProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);
            usuario = sessaoJwt;
        } else {
            idClienteTipoFluxoProcesso = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);
            usuario = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        }


        //CONECTA AO BANCO
        try (Conexao conexao = new Conexao(usuario)) {

            //CRIA UM TipoFluxoProcessoDAO
            TipoFluxoProcessoDAO tipoFluxoProcessoDao = new TipoFluxoProcessoDAO(conexao);
            TipoProcessoExternoDAO tipoProcessoExternoDao = new TipoProcessoExternoDAO(conexao);

            TipoProcessoExternoModel externo = tipoProcessoExternoDao
                    .buscarTipoProcessoExternoPorIdTipoProcessoExterno(idTipoProcessoExterno);
            // An unknown external id leaves tipoFluxoProcesso null, which the check below reports
            // as not found.
            if (externo != null) {
                tipoFluxoProcesso = externo.getTipoFluxo();
            }

            //VALIDA: EXISTE UMA tipo COM ESSE ID TIPO E NO ID CLIENTE
            if ((tipoFluxoProcesso == null) || (!tipoFluxoProcesso.getIdCliente().equals(idClienteTipoFluxoProcesso))) {
                esMensagens.adicionarNovoErro("Tipo e Fluxo do Processo não encontrado.");
                formulario.setEsMensagens(esMensagens);
                return formulario;
            }

            // The steps are loaded first, then one query per step fetches its places, so the
            // number of queries grows with the number of steps.
            List<EtapaProcessoModel> etapasProcesso = tipoFluxoProcessoDao
                    .listarEtapasProcessoPorIdTipoFluxoProcesso(tipoFluxoProcesso.getIdTipoFluxoProcesso());

            List<EtapaProcessoVO> etapasProcessoVo = new ArrayList<>();

            for (EtapaProcessoModel etapaProcesso : etapasProcesso) {

                List<EtapaProcessoLocalModel> locais = tipoFluxoProcessoDao.
                        listarEtapasProcessoLocalPorIdEtapaProcesso(etapaProcesso.getIdEtapaProcesso());

                List<LocalTramitacaoListagemVO> locaisVo = locais
                        .stream()
                        .map(local -> {
                            // Each step-place link is reduced to the listing VO of its place.
                            return new LocalTramitacaoListagemVO(local.getLocalTramitacao());
                        }).collect(Collectors.toList());

                etapasProcessoVo.add(new EtapaProcessoVO(etapaProcesso, locaisVo));
            }

            // The flow VO itself is set after the connection closes, built from the model already
            // loaded.
            formulario.setEtapasProcesso(etapasProcessoVo);
        }

        //CONVERTER O MODEL EM VO
        formulario.setTipoFluxoProcesso(new TipoFluxoProcessoVO(tipoFluxoProcesso));

        return formulario;
    }

}
