/*
 * Data access for form templates and their questions, options and answers, built on one shared
 * Conexao. Each query method builds its JPQL text in a ConsultaComParametros, binds named
 * parameters and hands it to Conexao to run. Saving works the same way for all four entity types:
 * a null id means insert, anything else means update. Listings are scoped by client id or by the
 * parent's id, and the paginated listing runs a count query and a page query over the same
 * filtered body.
 */
package br.com.seltebex.tramitacaoprocesso.model.formulario;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.utils.front.paginacao.Pagina;

import java.util.List;
import java.util.UUID;

public class ModeloFormularioDAO {

    /**
     * Shared by every method; each call goes straight to this object, so this class keeps no state
     * of its own.
     */
    private Conexao conexao;

    public ModeloFormularioDAO(final Conexao conexao) {
        this.conexao = conexao;
    }

    /**
     * Returns one page of one client's templates along with the total number of matching rows, so
     * the caller can work out the page count.
     */
    public Pagina<ModeloFormularioModel> listarModeloFormPaginadoPorIdClienteEPaginaERegistroPorPagina(
        final UUID idCliente, final Integer numeroPaginaAtual, final Integer registrosPorPagina, final String orderBy, final String filter) {

        // Holds the shared FROM/WHERE body that both the count query and the page query reuse, so
        // the total always reflects the same filter as the page.
        var consulta = new ConsultaComParametros();
        consulta.concatenar(" FROM ModeloFormularioModel form ");
        consulta.concatenar(" WHERE form.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        // The filter text is appended verbatim right after the client condition, so it must start
        // with a connective such as AND; a null or blank filter adds nothing.
        if (filter != null && !filter.isBlank()) {
            consulta.concatenar(filter);
        }

        // The count wraps the same body without orderBy, and it counts codigo rather than whole
        // entities.
        var contador = new ConsultaComParametros();
        contador.concatenar(" SELECT COUNT(form.codigo) ");
        contador.concatenar(consulta);
        Long numeroRegistros = (Long)conexao.buscarResultadoUnico(contador);

        var consultaPaginada = new ConsultaComParametros();
        consultaPaginada.concatenar(" SELECT form ");
        consultaPaginada.concatenar(consulta);
        // orderBy is appended as raw text, so it must be a complete ORDER BY clause or empty.
        consultaPaginada.concatenar(orderBy);
        List<ModeloFormularioModel> listaConsulta = conexao.buscarPaginada(consultaPaginada, numeroPaginaAtual, registrosPorPagina);

        return new Pagina<>(listaConsulta, numeroRegistros);
    }

    public ModeloFormularioModel buscarModeloFormPorIdFormulario(final UUID idFormulario) {
        return conexao.buscar(ModeloFormularioModel.class, idFormulario);
    }

    /**
     * A null id sends the template to insert, where the id is generated; any other id sends it to
     * update.
     */
    public ModeloFormularioModel gravar(final ModeloFormularioModel form) {
        if (form.getIdModeloFormulario() == null) {
            return conexao.inserir(form);
        }
        return conexao.atualizar(form);
    }

    public ModeloFormPerguntaModel gravar(final ModeloFormPerguntaModel form) {
        if (form.getIdModeloFormPergunta() == null) {
            return conexao.inserir(form);
        }
        return conexao.atualizar(form);
    }

    public ModeloFormPerguntaOpcaoModel gravar(final ModeloFormPerguntaOpcaoModel form) {
        if (form.getIdModeloFormPerguntaOpcao() == null) {
            return conexao.inserir(form);
        }
        return conexao.atualizar(form);
    }

    public FormularioRespostaModel gravar(final FormularioRespostaModel form) {
        if (form.getIdFormularioResposta() == null) {
            return conexao.inserir(form);
        }
        return conexao.atualizar(form);
    }

    /**
     * Hard delete through Conexao; excluirLogicamente and reverterExclusaoLogica below are the
     * logical-delete pair for the same entity.
     */
    public void excluir(final ModeloFormularioModel form) {
        conexao.excluir(form);
    }

    public void excluirLogicamente(final ModeloFormularioModel form) {
        conexao.excluirLogicamente(form);
    }

    public void reverterExclusaoLogica(final ModeloFormularioModel form) {
        conexao.reverterExclusaoLogica(form);
    }

    public void excluir(final ModeloFormPerguntaModel form) {
        conexao.excluir(form);
    }

    public void excluir(final ModeloFormPerguntaOpcaoModel form) {
        conexao.excluir(form);
    }

    /**
     * Returns the highest codigo used by the client, or 0 when the client has no templates because
     * of COALESCE; with codes 1, 2 and 5 the result is 5.
     */
    public Integer buscarUltimoCodigoPorIdCliente(final UUID idCliente){
        var consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT COALESCE(MAX(modelo.codigo),0) ");
        consulta.concatenar("FROM ModeloFormularioModel modelo ");
        consulta.concatenar("WHERE modelo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        return (Integer) conexao.buscarResultadoUnico(consulta);
    }
    
    /**
     * Questions come back in their ordem sequence, which is the order a form shows them in.
     */
    public List<ModeloFormPerguntaModel> listarPerguntasPorIdModeloFormulario(final UUID idModeloFormulario) {
        final var consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT pergunta ");
        consulta.concatenar(" FROM ModeloFormPerguntaModel pergunta ");
        consulta.concatenar(" WHERE pergunta.modeloFormulario.idModeloFormulario = :idModeloFormulario ");
        consulta.adicionarParametro("idModeloFormulario", idModeloFormulario);
        consulta.concatenar(" ORDER BY pergunta.ordem ");
        return conexao.buscar(consulta);
    }

    public List<ModeloFormPerguntaOpcaoModel> listarPerguntaOpcoesPorIdModeloFormPergunta(final UUID idModeloFormPergunta) {
        final var consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT opcao ");
        consulta.concatenar(" FROM ModeloFormPerguntaOpcaoModel opcao ");
        consulta.concatenar(" WHERE opcao.modeloFormPergunta.idModeloFormPergunta = :idModeloFormPergunta ");
        consulta.adicionarParametro("idModeloFormPergunta", idModeloFormPergunta);
        consulta.concatenar(" ORDER BY opcao.codigo ");
        return conexao.buscar(consulta);
    }

    /**
     * The join to the question exists only so the answers can be sorted by the question's ordem.
     */
    public List<FormularioRespostaModel> listarRespostasFormularioPorIdProcesso(final UUID idProcesso) {
        final var consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT resposta ");
        consulta.concatenar(" FROM FormularioRespostaModel resposta ");
        consulta.concatenar(" JOIN resposta.processo processo ");
        consulta.concatenar(" JOIN resposta.modeloFormPergunta pergunta ");
        consulta.concatenar(" WHERE processo.idProcesso = :idProcesso ");
        consulta.adicionarParametro("idProcesso", idProcesso);
        consulta.concatenar(" ORDER BY pergunta.ordem ");
        return conexao.buscar(consulta);
    }    
    
    public List<ModeloFormularioModel> listarTodosModelosFormulario() {
        final var consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT form ");
        consulta.concatenar(" FROM ModeloFormularioModel form ");
        return conexao.buscar(consulta);
    }    

    /**
     * Loads every answer linked to the template and returns true when at least one exists.
     */
    public Boolean verificaFormularioEmUso(final UUID idModeloFormulario) {
        final var consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT resposta ");
        consulta.concatenar(" FROM FormularioRespostaModel resposta ");
        consulta.concatenar(" WHERE resposta.modeloFormulario.idModeloFormulario = :idModeloFormulario ");
        consulta.adicionarParametro("idModeloFormulario", idModeloFormulario);
        return !conexao.buscar(consulta).isEmpty();
    }      
    
    /**
     * Compares ativo to the literal 'S'. Because ativo is stored as the enum name
     * (EnumType.STRING), this matches only the SimNao constant named S.
     */
    public List<ModeloFormularioModel> listarFormulariosAtivos(final UUID idCliente) {
        final var consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT form ");
        consulta.concatenar(" FROM ModeloFormularioModel form ");
        consulta.concatenar(" WHERE form.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        consulta.concatenar(" AND form.ativo = 'S' ");
        consulta.concatenar(" ORDER BY form.codigo ");
        return conexao.buscar(consulta);
    }

    /**
     * A null ativo skips the status condition and returns every template of the client; otherwise
     * it filters on the given value. In both cases the result is ordered by codigo.
     */
    public List<ModeloFormularioModel> listarFormularios(final UUID idCliente, final SimNao ativo) {
        final var consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT form ");
        consulta.concatenar(" FROM ModeloFormularioModel form ");
        consulta.concatenar(" WHERE form.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        if (ativo != null) {
            consulta.concatenar(" AND form.ativo = :ativo ");
            consulta.adicionarParametro("ativo", ativo);
        }
        consulta.concatenar(" ORDER BY form.codigo ");
        return conexao.buscar(consulta);
    }    

    /**
     * Looks up a template by its per-client codigo; the client condition keeps equal codes from
     * different clients apart.
     */
    public ModeloFormularioModel buscarModeloFormPorCodigo(Integer codigo, UUID idCliente) {
        final var consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT form ");
        consulta.concatenar(" FROM ModeloFormularioModel form ");
        consulta.concatenar(" WHERE form.codigo= :codigo ");
        consulta.adicionarParametro("codigo", codigo);
        consulta.concatenar(" AND form.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        return (ModeloFormularioModel) conexao.buscarResultadoUnico(consulta);
    }

    
}
