/*
 * Data access for document templates (ModeloDocModel), run through the shared Conexao, with the
 * lookups other than load-by-id scoped to one client id. It checks that a description is unique,
 * lists templates page by page with a total count, loads by id, saves, and deletes physically or
 * logically. It also reads the highest code so callers can number new templates.
 */
package br.com.seltebex.tramitacaoprocesso.model.modelo.documento;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.tramitacaoprocesso.controller.modelo.documento.ModeloDocVO;
import br.com.seltebex.utils.front.paginacao.Pagina;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

public class ModeloDocDAO {

    private Conexao conexao;

    public ModeloDocDAO(Conexao conexao) {
        this.conexao = conexao;
    }

    public Optional<ModeloDocModel> consultarDescricaoModeloDocExistente(UUID idCliente, ModeloDocVO modelo) {
        // A missing description throws NoSuchElementException before any query runs.
        var nomeModeloDoc = Optional.ofNullable(modelo.getDescricao()).orElseThrow();
        // The description match ignores case but trims only the input. So 'Ofício ' matches a
        // stored 'ofício', but a stored value with trailing spaces is not matched.
        var consulta = new ConsultaComParametros()
                .concatenar(" SELECT modelo ")
                .concatenar(" FROM ModeloDocModel modelo ")
                .concatenar(" WHERE LOWER(modelo.descricao) = LOWER(:nomeModeloDoc) ")
                .concatenar(" AND idCliente = :idCliente")
                .adicionarParametro("nomeModeloDoc", nomeModeloDoc.trim())
                .adicionarParametro("idCliente", idCliente);

        // When the template already has a code, as during an edit, its own code is excluded so
        // that saving it unchanged is not reported as a duplicate.
        if (modelo.getCodigo() != null) {
            consulta.concatenar(" AND modelo.codigo <> :codigo ")
                    .adicionarParametro("codigo", modelo.getCodigo());
        }
        List<ModeloDocModel> resultados = conexao.buscar(consulta);
        return resultados.stream().findFirst();
    }


    public Pagina<ModeloDocModel> listarModeloDocPaginadoPorIdClienteEPaginaERegistroPorPagina(UUID idCliente, Integer numeroPaginaAtual, Integer registrosPorPagina, String orderBy, String filter) {
        var consulta = new ConsultaComParametros();
        consulta.concatenar(" FROM ModeloDocModel modelo ");
        consulta.concatenar(" WHERE modelo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        // filter is appended raw after the WHERE clause, so it must begin with a connective, such
        // as ' AND modelo.codigo > 5'.
        if (filter != null && !filter.isBlank()) {
            consulta.concatenar(filter);
        }
        // The count reuses the same FROM/WHERE fragment without ordering, so the total reflects
        // the filter rather than the page.
        var contador = new ConsultaComParametros();
        contador.concatenar(" SELECT COUNT(modelo.codigo) ");
        contador.concatenar(consulta);
        var numeroRegistros = (Long) conexao.buscarResultadoUnico(contador);
        var consultaPaginada = new ConsultaComParametros();
        consultaPaginada.concatenar(" SELECT modelo ");
        consultaPaginada.concatenar(consulta);
        // orderBy is appended as given, so it must be a complete clause such as ' ORDER BY
        // modelo.codigo'.
        consultaPaginada.concatenar(orderBy);
        List<ModeloDocModel> listaConsulta = conexao.buscarPaginada(consultaPaginada, numeroPaginaAtual, registrosPorPagina);
        return new Pagina<>(listaConsulta, numeroRegistros);
    }

    public ModeloDocModel buscarModeloDocPorIdModeloDocModel(UUID idModeloDocModel) {
        return conexao.buscar(ModeloDocModel.class, idModeloDocModel);
    }

    public ModeloDocModel gravar(ModeloDocModel modeloDoc) {
        // A null id means a new template, which is inserted without an update log. Otherwise the
        // existing row is updated.
        if (modeloDoc.getIdModeloDoc() == null) {
            return conexao.inserirSemLogAtualizacao(modeloDoc);
        }
        return conexao.atualizar(modeloDoc);
    }

    public void excluir(ModeloDocModel modeloDoc) {
        conexao.excluir(modeloDoc);
    }

    public void excluirLogicamente(ModeloDocModel modeloDoc) {
        conexao.excluirLogicamente(modeloDoc);
    }

    public void reverterExclusaoLogica(ModeloDocModel modeloDoc) {
        conexao.reverterExclusaoLogica(modeloDoc);
    }

    public Integer buscarUltimoCodigoPorIdCliente(UUID idCliente) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        // COALESCE returns 0 when the client has no templates, so the cast never receives null.
        consulta.concatenar("SELECT COALESCE(MAX(modelo.codigo),0) ");
        consulta.concatenar("FROM ModeloDocModel modelo ");
        consulta.concatenar("WHERE modelo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        return (Integer) conexao.buscarResultadoUnico(consulta);
    }

}
