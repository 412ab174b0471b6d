/*
 * Controller for document templates that sits between the interface and ModeloDocDAO: it lists and
 * fetches templates, validates and saves new or edited ones, deletes them and exposes the
 * available tags. Each database operation first resolves the client that owns the MODELO_DOCUMENTO
 * table through ComumControlador, then opens a Conexao that try-with-resources closes. Lookups by
 * id treat a record of another client as not found. Results and problems go back as EsMensagens,
 * either returned directly or inside a form object. Writes run inside an explicit transaction,
 * which is rolled back and reported as an error when the DAO throws.
 */
package br.com.seltebex.tramitacaoprocesso.controller.modelo.documento;

import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.VariavelSistema;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.modelo.documento.ModeloDocDAO;
import br.com.seltebex.tramitacaoprocesso.model.modelo.documento.ModeloDocModel;
import br.com.seltebex.tramitacaoprocesso.model.modelo.documento.TagsDocumento;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.front.OpcaoParaSelect;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.front.paginacao.Pagina;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Responsável por receber dados da interface, passar para os métodos e controlar o fluxo das coisas.
 */
public class ModeloDocControlador {

    /**
     * Session that supplies the connection credentials and, when no explicit client is given, the
     * client whose templates are read or written.
     */
    private TramitacaoProcessoSessaoJwt sessaoJwt;

    public ModeloDocControlador(TramitacaoProcessoSessaoJwt sessaoJwt) {
        this.sessaoJwt = sessaoJwt;
    }

    /**
     * Lista as informações de Modelo de Documento.
     * @param skip quantidade de registros a pular
     * @param take registros por página
     * @param orderBy ordenação
     * @param filter filtro
     * @return model lista a ser renderizada
     */
    public ModeloDocFormularioListagem carregarTelaListagem(Integer skip, Integer take, String orderBy, String filter) {
        // Delegates with a null client, so the session's client and connection are used.
        return carregarTelaListagem(skip, take, orderBy, filter, null);
    }

    /**
     * Lista as informações de Modelo de Documento.
     * @param skip quantidade de registros a pular
     * @param take registros por página
     * @param orderBy ordenação
     * @param filter filtro
     * @param idCliente cliente; quando nulo, usa o da sessão
     * @return model lista a ser renderizada
     */
    public ModeloDocFormularioListagem carregarTelaListagem(Integer skip, Integer take, String orderBy, String filter, UUID idCliente) {
        ModeloDocFormularioListagem formulario = new ModeloDocFormularioListagem();
        // Page numbers are one-based, and with no skip or a non-positive skip the first page is
        // loaded.
        Integer numeroPaginaAtual = 1;
        // A missing page size falls back to the system-wide table row count before it is used as
        // the divisor below.
        if(take == null) {
            take = VariavelSistema.LINHAS_DA_TABELAS;
        }
        // Converts the offset into a page number by integer division. For example, skip 20 and
        // take 10 give page 3, while skip 15 and take 10 give page 2 because the partial page is
        // rounded down.
        if (skip != null && skip > 0) {
            numeroPaginaAtual = (skip / take) + 1;
        }
        Pagina<ModeloDocModel> paginaModelos;
        // Without an explicit client, the session both identifies the client and opens the
        // connection. Otherwise the given client is mapped through the shared-table lookup and the
        // connection is opened as UsuariosHardcode.USUARIO_WS_INTEGRACAO, so a caller without a
        // session can still list templates.
        if(idCliente == null) {
            final UUID idClienteModeloDoc = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.MODELO_DOCUMENTO);
            try (Conexao conexao = new Conexao(sessaoJwt)) {
                ModeloDocDAO modeloDocDao = new ModeloDocDAO(conexao);
                paginaModelos = modeloDocDao
                    .listarModeloDocPaginadoPorIdClienteEPaginaERegistroPorPagina(idClienteModeloDoc, numeroPaginaAtual, take, orderBy, filter);
            }
        } else {
            final UUID idClienteModeloDoc = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.MODELO_DOCUMENTO);
            try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO)) {
                ModeloDocDAO modeloDocDao = new ModeloDocDAO(conexao);
                paginaModelos = modeloDocDao
                    .listarModeloDocPaginadoPorIdClienteEPaginaERegistroPorPagina(idClienteModeloDoc, numeroPaginaAtual, take, orderBy, filter);
            }
        }
        // Only the current page's records become listing rows, while totalCount carries the
        // overall count for the pager.
        formulario.setData(paginaModelos.getRegistros().stream().map(tipo -> new ModeloDocListagemVO(tipo)).collect(Collectors.toList()));
        formulario.setTotalCount(paginaModelos.getQuantidadeTotal());

        return formulario;
    }

    /**
     * Busca um Modelo de Documento pelo ID.
     * @param idModeloDoc
     * @return model do formulário
     */
    public ModeloDocFormulario buscar(UUID idModeloDoc) {
        // Delegates with a null client, which selects the session-based path.
        return buscar(idModeloDoc, null);
    }

    /**
     * Busca um Modelo de Documento pelo ID.
     * @param idModeloDoc
     * @param idCliente cliente; quando nulo, usa o da sessão
     * @return model do formulário
     */
    public ModeloDocFormulario buscar(UUID idModeloDoc, UUID idCliente) {
        ModeloDocFormulario formulario = new ModeloDocFormulario();
        EsMensagens esMensagens = new EsMensagens();
        ModeloDocModel modelo;
        if(idCliente == null) {
            final UUID idClienteModeloDoc = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.MODELO_DOCUMENTO);
            try (Conexao conexao = new Conexao(sessaoJwt)) {
                final ModeloDocDAO modeloDocDao = new ModeloDocDAO(conexao);
                modelo = modeloDocDao.buscarModeloDocPorIdModeloDocModel(idModeloDoc);
                // A template of another client gets the same message as a missing one. The early
                // return leaves the form's template at its default empty value.
                if(modelo == null || !modelo.getIdCliente().equals(idClienteModeloDoc)) {
                    esMensagens.adicionarNovoErro("Modelo de documento não encontrado.");
                    formulario.setEsMensagens(esMensagens);
                    return formulario;
                }
            }
        } else {
            final UUID idClienteModeloDoc = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.MODELO_DOCUMENTO);
            // Same lookup as the session branch but over the integration user's connection. The
            // ownership check still compares against the client derived from idCliente.
            try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO)) {
                final ModeloDocDAO modeloDocDao = new ModeloDocDAO(conexao);
                modelo = modeloDocDao.buscarModeloDocPorIdModeloDocModel(idModeloDoc);
                if(modelo == null || !modelo.getIdCliente().equals(idClienteModeloDoc)) {
                    esMensagens.adicionarNovoErro("Modelo de documento não encontrado.");
                    formulario.setEsMensagens(esMensagens);
                    return formulario;
                }
            }
        }
        // Built after the connection is closed; the user names come from ContaControlador rather
        // than from this DAO.
        final ModeloDocVO modeloDocVo = new ModeloDocVO(modelo);
        modeloDocVo.setUsuarioCriador(new ContaControlador().obterNomeUsuario(modelo.getIdUsuarioCriador()));
        // The creator's name is always looked up, but the updater is optional because a template
        // that was never edited has no updater id.
        if(modelo.getIdUsuarioAtualizador() != null) {
            modeloDocVo.setUsuarioAtualizador(new ContaControlador().obterNomeUsuario(modelo.getIdUsuarioAtualizador()));
        }
        formulario.setModelo(modeloDocVo);

        return formulario;
    }

    /**
     * Valida informações ou retorna lista de erros.
     * @param idCliente
     * @param dao
     * @param modelo
     * @return mensagens de erro encontradas
     */
    public EsMensagens validarModeloDoc(UUID idCliente, ModeloDocDAO dao, ModeloDocVO modelo) {
        EsMensagens esMensagens = new EsMensagens();

        // A null or blank description yields only the required-field error; the 255-character
        // limit is checked only for non-blank text.
        if(modelo.getDescricao() == null || modelo.getDescricao().isBlank()) {
            esMensagens.adicionarNovoErro("Descrição é obrigatório.");
        } else if(modelo.getDescricao().length() > 255) {
            esMensagens.adicionarNovoErro("Descrição excede o tamanho máximo (255).");
        }

        // The template body is checked only for presence, with no length limit.
        if(modelo.getModelo() == null || modelo.getModelo().isBlank()) {
            esMensagens.adicionarNovoErro("Modelo é obrigatório.");
        }

        // The uniqueness query runs even when the checks above already failed, so every error is
        // returned together.
        return esMensagens.adicionar(validarDescricaoModeloDoc(dao, idCliente, modelo));
    }

    /**
     * Registra um Modelo de Documento.
     * @param formulario
     * @return esMensagens com informações
     */
    public EsMensagens cadastrar(ModeloDocFormulario formulario) {
        // A null form is replaced by an empty one, whose default VO then fails validation for its
        // missing description and body.
        formulario = formulario != null ? formulario : new ModeloDocFormulario();
        EsMensagens esMensagens = new EsMensagens();
        final UUID idClienteModeloDoc = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.MODELO_DOCUMENTO);
        ModeloDocModel modelo = new ModeloDocModel();

        // The form is copied into the model before validation, but validation reads the VO itself,
        // so fields turned to null in the model do not affect it.
        modelo = formulario.getModelo().popularModeloDocModelAtravesDoFormulario(modelo);
        modelo.setIdCliente(idClienteModeloDoc);

        try (
            Conexao conexao = new Conexao(sessaoJwt);
        ) {
            ModeloDocDAO modeloDocDao = new ModeloDocDAO(conexao);

            esMensagens.adicionar(validarModeloDoc(idClienteModeloDoc, modeloDocDao, formulario.getModelo()));

            // Validation errors end the call before any transaction is opened, so nothing is
            // written.
            if (esMensagens.contemErro()) {
                return esMensagens;
            }

            // Reading the highest code and inserting the new row share one transaction, so the
            // code and the insert commit or roll back together.
            conexao.beginTransaction();
            try {
                final Integer codigo = modeloDocDao.buscarUltimoCodigoPorIdCliente(idClienteModeloDoc);
                // Codes run in sequence per client: if the client's last code is 7, the new
                // template gets 8, and any code sent in the form is overwritten here.
                modelo.setCodigo(codigo + 1);
                modelo = modeloDocDao.gravar(modelo);
                conexao.commitTransaction();
                esMensagens.adicionarNovoSucessoInsercao();
            } catch (Exception e) {
                // Any failure while reading the code or saving undoes the transaction and is
                // returned as an error message instead of propagating.
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro(e);
            }
        }
        return esMensagens;
    }

    /**
     * Returns an error when the DAO finds a template of this client matching the VO's description;
     * the DAO query decides which rows count as matches.
     */
    private EsMensagens validarDescricaoModeloDoc(ModeloDocDAO dao, UUID idCliente, ModeloDocVO modelo) {
        final Optional<ModeloDocModel> modeloNoBanco = dao.consultarDescricaoModeloDocExistente(idCliente, modelo);
        EsMensagens esMensagens = new EsMensagens();

        if(modeloNoBanco.isPresent()) {
            esMensagens.adicionarNovoErro("Já existe um modelo de documento com essa descrição. Altere o nome e tente novamente.");
        }

        return esMensagens;
    }

    /**
     * Atualiza alguns campos do Modelo de Documento.
     * @param idModeloDoc
     * @param formulario
     * @return esMensagens
     */
    public EsMensagens atualizar(UUID idModeloDoc, ModeloDocFormulario formulario) {
        // A null form becomes an empty one, so the validation below reports missing fields.
        formulario = formulario != null ? formulario : new ModeloDocFormulario();
        final UUID idClienteModeloDoc = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.MODELO_DOCUMENTO);
        EsMensagens esMensagens = new EsMensagens();

        try(Conexao conexao = new Conexao(sessaoJwt)) {
            final ModeloDocDAO modeloDocDAO = new ModeloDocDAO(conexao);

            ModeloDocModel modelo = modeloDocDAO.buscarModeloDocPorIdModeloDocModel(idModeloDoc);

            // Unlike buscar, a missing template does not return here. Validation still runs so its
            // errors are reported too, and the error check below returns before the null model is
            // used.
            if(modelo == null || !modelo.getIdCliente().equals(idClienteModeloDoc)) {
                esMensagens.adicionarNovoErro("Modelo de documento não encontrado.");
            }

            esMensagens.adicionar(validarModeloDoc(idClienteModeloDoc, modeloDocDAO, formulario.getModelo()));

            if(esMensagens.contemErro()) {
                return esMensagens;
            }

            // Copies the form over the stored model, replacing codigo, descricao and modelo with
            // the form's values or null, while the id, client and dates read from the database
            // stay as loaded.
            modelo = formulario.getModelo().popularModeloDocModelAtravesDoFormulario(modelo);

            // Only the save runs inside the transaction; the read and the validation above happen
            // outside it.
            conexao.beginTransaction();

            try {
                modelo = modeloDocDAO.gravar(modelo);
                conexao.commitTransaction();
                esMensagens.adicionarNovoSucessoAtualizacao();
            } catch(Exception exc) {
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro(exc);
            }
        }
        return esMensagens;
    }

    /**
     * Deleta o Modelo de Documento
     *
     * @param idModeloDoc ID do Modelo de Documento
     * @return Descrição de erro/sucesso
     */
    public EsMensagens excluir(UUID idModeloDoc) {
        final UUID idClienteModeloDoc = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.MODELO_DOCUMENTO);
        EsMensagens esMensagens = new EsMensagens();
        try (Conexao conexao = new Conexao(sessaoJwt)) {
            final ModeloDocDAO modeloDocDao = new ModeloDocDAO(conexao);
            final ModeloDocModel modelo = modeloDocDao.buscarModeloDocPorIdModeloDocModel(idModeloDoc);

            // Same ownership rule as buscar: a template of another client cannot be deleted and is
            // reported as not found.
            if(modelo == null || !modelo.getIdCliente().equals(idClienteModeloDoc)) {
                esMensagens.adicionarNovoErro("Modelo de documento não encontrado.");
            }

            if(esMensagens.contemErro()) {
                return esMensagens;
            }

            conexao.beginTransaction();
            try {
                // The model loaded and checked above is passed to the DAO, so the delete targets
                // the verified row.
                modeloDocDao.excluir(modelo);
                conexao.commitTransaction();
                esMensagens.adicionarNovoSucessoExclusao();
            } catch(Exception e) {
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro(e);
            }
        }
        return esMensagens;
    }

    /**
     * Tag options come from TagsDocumento alone and need no session or connection.
     */
    public List<OpcaoParaSelect> listarTagsModeloDocumento() {
        return TagsDocumento.getOpcoes();
    }
}
