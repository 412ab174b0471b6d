/*
 * Reads and writes notices (AvisoModel) and their per-user delivery rows (AvisoUsuarioModel). It
 * builds query text with ConsultaComParametros and runs it through the single Conexao given to the
 * constructor. Each paginated listing builds one FROM/WHERE fragment and uses it twice: once
 * behind a COUNT for the total, and once behind the entity selection plus ordering for the page.
 * Both results are then wrapped in a Pagina. Save methods choose insert or update by whether the
 * identifier is still null. Deletion comes in physical, logical and undo-logical forms for each
 * entity.
 */
package br.com.seltebex.tramitacaoprocesso.model.notificacao.aviso;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.utils.front.paginacao.Pagina;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;

/**
 * @apiNote classe responsável por ser a abstração entre o Modelo e
 *          o acesso aos dados (BD)
 *          é utilizado os métodos de consulta da classe Conexao
 * @see br.com.seltebex.dao.Conexao
 */

@AllArgsConstructor
public class AvisoDAO {

    /**
     * Sole dependency: every method hands its query or entity to it, so the DAO keeps no other
     * state.
     */
    private Conexao conexao;

    public Pagina<AvisoModel> listarAvisoPaginadoPorIdClienteEPaginaERegistroPorPagina(final UUID idCliente,
            final Integer numeroPaginaAtual, final Integer registrosPorPagina, final String orderBy,
            final String filter) {

        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" FROM AvisoModel aviso ");
        consulta.concatenar(" WHERE aviso.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        // The filter text is appended as is right after the idCliente condition, so it must start
        // with its own connector, for example " AND aviso.titulo LIKE ..."; null or blank skips
        // it.
        if (filter != null && !filter.isBlank()) {
            consulta.concatenar(filter);
        }

        // The count reuses the same fragment, filter included, so the total in Pagina matches the
        // rows the page is cut from; ordering is left out since it cannot change a count.
        ConsultaComParametros contador = new ConsultaComParametros();
        contador.concatenar(" SELECT COUNT(aviso.codigo) ");
        contador.concatenar(consulta);

        Long numeroRegistros = (Long) this.conexao.buscarResultadoUnico(contador);

        ConsultaComParametros consultaPaginada = new ConsultaComParametros();
        consultaPaginada.concatenar(" SELECT aviso ");
        consultaPaginada.concatenar(consulta);
        // orderBy is appended raw after the WHERE text, so it has to be a complete clause such as
        // " ORDER BY aviso.codigo DESC".
        consultaPaginada.concatenar(orderBy);

        List<AvisoModel> listaConsulta = this.conexao.buscarPaginada(
                consultaPaginada,
                numeroPaginaAtual,
                registrosPorPagina);

        return new Pagina<AvisoModel>(listaConsulta, numeroRegistros);
    }

    public AvisoModel buscarAvisoPorIdAviso(final UUID idAviso) {
        return (AvisoModel) this.conexao.buscar(AvisoModel.class, idAviso);
    }

    /**
     * Joins the notice to the user's delivery row of the same client and keeps only active
     * notices, read as a single value through buscarResultadoUnico.
     */
    public AvisoModel buscarAvisoModelPorIdUsuarioEIdCliente(final UUID idUsuario, final UUID idCliente) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT aviso ");
        consulta.concatenar("FROM AvisoModel aviso, AvisoUsuarioModel avisoUsuario ");
        consulta.concatenar("WHERE avisoUsuario.idUsuario = :idUsuario ");
        consulta.adicionarParametro("idUsuario", idUsuario);
        consulta.concatenar("AND avisoUsuario.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        consulta.concatenar("AND avisoUsuario.avisoModel.idAviso = aviso.idAviso AND aviso.ativo = 'S'");
        return (AvisoModel) this.conexao.buscarResultadoUnico(consulta);
    }

    /**
     * A null idAviso means the row was never stored, so it is inserted and the UUID generator
     * assigns the id; any other value updates the existing row.
     */
    public AvisoModel gravar(final AvisoModel avisoModel) {
        if (avisoModel.getIdAviso() == null) {
            return (AvisoModel) this.conexao.inserir(avisoModel);
        }
        return (AvisoModel) this.conexao.atualizar(avisoModel);
    }

    public Integer buscarUltimoCodigoPorIdCliente(final UUID idCliente) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        // COALESCE replaces the empty case with 0: a client with codes 1, 2 and 5 yields 5, and a
        // client with no notices yields 0 instead of null.
        consulta.concatenar("SELECT COALESCE (MAX(aviso.codigo), 0) ");
        consulta.concatenar("FROM AvisoModel aviso ");
        consulta.concatenar("WHERE aviso.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        return (Integer) this.conexao.buscarResultadoUnico(consulta);
    }

    public void excluir(AvisoModel aviso) {
        this.conexao.excluir(aviso);
    }

    public void excluirLogicamente(AvisoModel aviso) {
        this.conexao.excluirLogicamente(aviso);
    }

    public void reverterExclusaoLogica(AvisoModel aviso) {
        this.conexao.reverterExclusaoLogica(aviso);
    }

    public Pagina<AvisoUsuarioModel> listarAvisoUsuarioPaginadoPorIdAvisoEIdClienteEPaginaERegistroPorPagina(
            final UUID idAviso,
            final UUID idCliente,
            final Integer numeroPaginaAtual,
            final Integer registrosPorPagina,
            final String orderBy,
            final String filter) {

        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" FROM AvisoUsuarioModel avisoUsuario ");
        consulta.concatenar(" WHERE avisoUsuario.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        // Client and notice must both match, so delivery rows under another client are not listed
        // even with a matching idAviso.
        consulta.concatenar(" AND avisoUsuario.avisoModel.idAviso = :idAviso ");
        consulta.adicionarParametro("idAviso", idAviso);

        // Same contract as the notice listing: raw text appended after the idAviso condition,
        // skipped when null or blank.
        if (filter != null && !filter.isBlank()) {
            consulta.concatenar(filter);
        }

        ConsultaComParametros contador = new ConsultaComParametros();
        contador.concatenar(" SELECT COUNT(avisoUsuario.idAvisoUsuario) ");
        contador.concatenar(consulta);

        Long numeroRegistros = (Long) this.conexao.buscarResultadoUnico(contador);

        ConsultaComParametros consultaPaginada = new ConsultaComParametros();
        consultaPaginada.concatenar(" SELECT avisoUsuario ");
        consultaPaginada.concatenar(consulta);
        consultaPaginada.concatenar(orderBy);

        List<AvisoUsuarioModel> listaConsulta = this.conexao.buscarPaginada(
                consultaPaginada,
                numeroPaginaAtual,
                registrosPorPagina);

        return new Pagina<AvisoUsuarioModel>(listaConsulta, numeroRegistros);
    }

    /**
     * Unlike the paginated variant, this filters only by notice, with no client condition, paging
     * or ordering.
     */
    public List<AvisoUsuarioModel> listarAvisoUsuarioPorIdAviso(final UUID idAviso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT avisoUsuario ");
        consulta.concatenar(" FROM AvisoUsuarioModel avisoUsuario ");
        consulta.concatenar(" WHERE avisoUsuario.avisoModel.idAviso = :idAviso ");
        consulta.adicionarParametro("idAviso", idAviso);

        List<AvisoUsuarioModel> listaConsulta = this.conexao.buscar(consulta);

        return listaConsulta;
    }

    /**
     * Counts delivery rows through an implicit join on idAviso: 3 rows give true, 0 give false,
     * and an unknown idAviso also counts 0.
     */
    public Boolean avisoTemUsuario(UUID idAviso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT COUNT (avisoUsuario.idAvisoUsuario) ");
        consulta.concatenar(" FROM AvisoModel aviso, AvisoUsuarioModel avisoUsuario ");
        consulta.concatenar(" WHERE aviso.idAviso = :idAviso");
        consulta.adicionarParametro("idAviso", idAviso);
        consulta.concatenar(" AND aviso.idAviso = avisoUsuario.avisoModel.idAviso ");

        Long usuarios = (Long) this.conexao.buscarResultadoUnico(consulta);

        return usuarios > 0;
    }

    public AvisoModel buscarAvisoModelAtivoPorIdCliente(final UUID idCliente) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT aviso ");
        consulta.concatenar("FROM AvisoModel aviso ");
        consulta.concatenar("WHERE aviso.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        // ativo is unqualified here and resolves against aviso, the only entity in the FROM
        // clause.
        consulta.concatenar("AND ativo = 'S' ");
        return (AvisoModel) this.conexao.buscarResultadoUnico(consulta);
    }

    public AvisoUsuarioModel buscarAvisoUsuarioModelPorIdAvisoUsuario(final UUID idAvisoUsuario) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT avisoUsuario ");
        consulta.concatenar("FROM AvisoUsuarioModel avisoUsuario ");
        consulta.concatenar("WHERE avisoUsuario.idAvisoUsuario = :avisoUsuario ");
        consulta.adicionarParametro("avisoUsuario", idAvisoUsuario);
        return (AvisoUsuarioModel) this.conexao.buscarResultadoUnico(consulta);
    }

    /**
     * The first UUID is the user and the second the notice, the reverse of the order in the method
     * name.
     */
    public AvisoUsuarioModel buscarAvisoUsuarioModelPorIdAvisoEIdUsuario(final UUID idUsuario, final UUID idAviso,
            SimNao visto) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT avisoUsuario ");
        consulta.concatenar("  FROM AvisoUsuarioModel avisoUsuario ");
        consulta.concatenar(" WHERE avisoUsuario.idUsuario = :idUsuario ");
        consulta.adicionarParametro("idUsuario", idUsuario);
        consulta.concatenar("   AND avisoUsuario.avisoModel.idAviso = :idAviso ");
        consulta.adicionarParametro("idAviso", idAviso);

        // A null visto drops the seen/unseen condition, so the row is returned whatever its flag.
        if (visto != null) {
            consulta.concatenar("  AND avisoUsuario.visto = :visto ");
            consulta.adicionarParametro("visto", visto);
        }

        return (AvisoUsuarioModel) this.conexao.buscarResultadoUnico(consulta);
    }

    /**
     * Same insert-or-update rule as gravar, keyed on idAvisoUsuario.
     */
    public AvisoUsuarioModel gravarAvisoUsuario(AvisoUsuarioModel avisoUsuario) {
        if (avisoUsuario.getIdAvisoUsuario() == null) {
            return (AvisoUsuarioModel) this.conexao.inserir(avisoUsuario);
        }
        return (AvisoUsuarioModel) this.conexao.atualizar(avisoUsuario);
    }

    /**
     * Named differently from excluir(AvisoModel), yet it passes to the same Conexao.excluir.
     */
    public void excluirAvisoUsuario(AvisoUsuarioModel avisoUsuario) {
        this.conexao.excluir(avisoUsuario);
    }

    public void excluirLogicamente(AvisoUsuarioModel avisoUsuario) {
        this.conexao.excluirLogicamente(avisoUsuario);
    }

    public void reverterExclusaoLogica(AvisoUsuarioModel avisoUsuario) {
        this.conexao.reverterExclusaoLogica(avisoUsuario);
    }

}
