/*
 * Builds HQL text with ConsultaComParametros and runs it through the single Conexao given to the
 * constructor, to list, page, look up, save and delete MesaVirtualGavetaModel,
 * MesaVirtualPastaModel and MesaVirtualPastaProcessoModel rows. The paged listings share one
 * pattern: a FROM/WHERE fragment is built once, then reused behind SELECT COUNT for the total and
 * behind SELECT gaveta plus a sort for the page, and both results go into a Pagina. Filter and
 * sort strings from callers are spliced into the text as given, so they must use the aliases the
 * fragment declares. The package-level static methods return EXISTS fragments for shared content;
 * the two shared listings finish those fragments with a person or creator condition and a closing
 * parenthesis.
 */
package br.com.seltebex.tramitacaoprocesso.model.mesavirtual;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.tramitacaoprocesso.controller.documentocompartilhado.DocumentoCompartilhadoParamsVO;
import br.com.seltebex.tramitacaoprocesso.controller.utilitarios.ParamsPaginacaoVO;
import br.com.seltebex.utils.front.paginacao.Pagina;

import java.text.Normalizer;
import java.util.List;
import java.util.UUID;

public class MesaVirtualDAO {

    /**
     * The only collaborator: every query and write here is carried out by this object, and the
     * class keeps no other state.
     */
    private Conexao conexao;

    public MesaVirtualDAO(Conexao conexao) {
        this.conexao = conexao;
    }
    
    /**
     * Unpaged variant that reuses the same fragment as the paged method. The fragment has no
     * SELECT clause, and HQL accepts a query that starts at FROM, which yields the gaveta
     * entities.
     */
    public List<MesaVirtualGavetaModel> listarGavetaDocumentoParticularPorIdClienteEIdUsuario(UUID idCliente, UUID idUsuario) {
        ConsultaComParametros consulta = montarConsultaDocumentosParticulares(idCliente, idUsuario);
        List<MesaVirtualGavetaModel> listaConsulta = conexao.buscar(consulta);
        return listaConsulta;
    }
    
    public Pagina<MesaVirtualGavetaModel> listarGavetaDocumentoParticularPorIdClienteEIdUsuarioPaginado(UUID idCliente, UUID idUsuario, ParamsPaginacaoVO paginacaoVO) {
        // The fragment carries the client, user, DOCUMENTO and particular = 1 restrictions plus
        // paginacaoVO's filter. It is never run by itself; it is prefixed twice below.
        ConsultaComParametros consulta = montarConsultaDocumentosParticulares(idCliente, idUsuario, paginacaoVO);        
        
        ConsultaComParametros contador = new ConsultaComParametros();
        // The count uses the same fragment without the sort, so the total follows the same filters
        // as the page. For example, a gaveta with three pastas yields its id once in the subquery,
        // so the count adds 1, not 3.
        contador.concatenar(" SELECT COUNT(gaveta.idMesaVirtualGaveta) ");
        contador.concatenar(consulta);
        Long numeroRegistros = (Long) conexao.buscarResultadoUnico(contador);

        ConsultaComParametros consultaPaginada = new ConsultaComParametros();
        consultaPaginada.concatenar(" SELECT gaveta ");
        consultaPaginada.concatenar(consulta);
        // getSort() text goes directly after the closing parenthesis of the IN, so it must be an
        // ORDER BY clause over the alias gaveta.
        consultaPaginada.concatenar(paginacaoVO.getSort());
        List<MesaVirtualGavetaModel> listaConsulta = conexao.buscarPaginada(consultaPaginada, paginacaoVO.getNumeroPaginaAtual(), paginacaoVO.getTake());
        
        // Pagina pairs the fetched page with the total from the count query.
        return new Pagina<>(listaConsulta, numeroRegistros);
    }
    
    private ConsultaComParametros montarConsultaDocumentosParticulares(UUID idCliente, UUID idUsuario) {
    	// Delegates with ParamsPaginacaoVO.emBranco(). The getFilter() text of that object is what
    	// gets appended inside the subquery.
    	return montarConsultaDocumentosParticulares(idCliente, idUsuario, ParamsPaginacaoVO.emBranco());
    }

    private ConsultaComParametros montarConsultaDocumentosParticulares(UUID idCliente, UUID idUsuario, ParamsPaginacaoVO paginacaoVO) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        
        // The outer query only picks gavetas by id, and the inner subquery does all the filtering.
        // The LEFT JOIN to pastas lets filter text refer to the alias pasta, while DISTINCT plus
        // IN keeps one outer row per gaveta however many pastas it has.
        consulta.concatenar("  FROM MesaVirtualGavetaModel gaveta ");
        consulta.concatenar("  WHERE gaveta.idMesaVirtualGaveta in ( ");
        consulta.concatenar(" \t\tSELECT DISTINCT(gav.idMesaVirtualGaveta) ");
        consulta.concatenar("  \t\tFROM MesaVirtualGavetaModel gav ");
        consulta.concatenar("  \t\tLEFT JOIN gav.pastas pasta ");
        consulta.concatenar(" \t\tWHERE gav.idCliente = :idCliente ");
        // Parameters are bound by name, so adding them before or after their text appears does not
        // change the final query.
        consulta.adicionarParametro("idCliente", idCliente);

        consulta.concatenar("  \t\tAND gav.tipoRegistro = 'DOCUMENTO' ");
        consulta.concatenar("  \t\tAND gav.idUsuario = :idUsuario ");

        // Only particular = 1 rows belonging to idUsuario are returned here. The location-based
        // document listing below takes the particular = 0 rows instead.
        consulta.concatenar("  \t\tAND gav.particular = 1 ");
        consulta.adicionarParametro("idUsuario", idUsuario);
        
        // The filter text lands inside the subquery, before its closing parenthesis. It is
        // therefore read as more conditions of the subquery's WHERE and can use the aliases gav
        // and pasta.
        consulta.concatenar(paginacaoVO.getFilter());
        
        consulta.concatenar("    ) ");
        
        return consulta;
    }

    /**
     * Pages the non-particular DOCUMENTO gavetas of a client, optionally limited to a set of
     * locations. Page number, size and orderBy arrive as plain arguments instead of through a
     * ParamsPaginacaoVO.
     */
    public Pagina<MesaVirtualGavetaModel> listarGavetaDocumentoPorIdClienteEIdLocalPaginado(UUID idCliente, List<UUID> idsLocalTramitacao, Integer numeroPaginaAtual, Integer registrosPorPagina, String orderBy, String filter) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        
        consulta.concatenar("  FROM MesaVirtualGavetaModel gaveta ");
        consulta.concatenar("  LEFT JOIN gaveta.localTramitacao local ");
        consulta.concatenar("  WHERE gaveta.idMesaVirtualGaveta in ( ");
        
        consulta.concatenar(" \t\tSELECT DISTINCT(gav.idMesaVirtualGaveta) ");
        consulta.concatenar("  \t\tFROM MesaVirtualGavetaModel gav ");
        consulta.concatenar("  \t\tLEFT JOIN gav.localTramitacao local ");
        consulta.concatenar("  \t\tLEFT JOIN gav.pastas pasta ");
        consulta.concatenar(" \t\tWHERE gav.idCliente = :idCliente ");

        consulta.adicionarParametro("idCliente", idCliente);

        consulta.concatenar("  \t\tAND gav.tipoRegistro = 'DOCUMENTO' ");

        consulta.concatenar("  \t\tAND gav.particular = 0 ");

        // A null or empty list skips the location restriction, so all of the client's locations
        // are included rather than none, and no empty list is bound into IN.
        if (idsLocalTramitacao != null && !idsLocalTramitacao.isEmpty()) {
            // local is the subquery's own join on gav.localTramitacao, so the restriction applies
            // to gav. Once a list is given, gavetas with no location drop out, because their local
            // id is null.
            consulta.concatenar(" \tAND local.idLocalTramitacao in (:idsLocalTramitacao) ");
            consulta.adicionarParametro("idsLocalTramitacao", idsLocalTramitacao);
        }
        
        // A null or blank filter adds nothing. Any other filter becomes further conditions inside
        // the subquery and can use gav, local and pasta.
        if(filter != null && !filter.isBlank()) {
        	consulta.concatenar(filter);
        }
        
        consulta.concatenar("    ) ");
        
        ConsultaComParametros contador = new ConsultaComParametros();
        contador.concatenar(" SELECT COUNT(gaveta.idMesaVirtualGaveta) ");
        contador.concatenar(consulta);
        // Counting reuses the fragment without orderBy, so the total reflects the filters alone.
        Long numeroRegistros = (Long) conexao.buscarResultadoUnico(contador);

        ConsultaComParametros consultaPaginada = new ConsultaComParametros();
        consultaPaginada.concatenar(" SELECT gaveta ");
        consultaPaginada.concatenar(consulta);
        // orderBy is appended as given here, whereas the PROCESSO listing falls back to ordering
        // by dataCriacao when orderBy is blank.
        consultaPaginada.concatenar(orderBy);
        List<MesaVirtualGavetaModel> listaConsulta = conexao.buscarPaginada(consultaPaginada, numeroPaginaAtual, registrosPorPagina);
        
        return new Pagina<>(listaConsulta, numeroRegistros);
    }

    /**
     * Pages PROCESSO gavetas. Besides the client's own gavetas, rows with no idCliente are
     * included; for example, a gaveta whose idCliente is NULL appears for every client.
     */
    public Pagina<MesaVirtualGavetaModel> listarGavetaProcessoPorIdClienteEIdLocalPaginado(UUID idCliente, UUID idUsuario, Integer numeroPaginaAtual, Integer registrosPorPagina, String orderBy, String filter) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        
        consulta.concatenar("  FROM MesaVirtualGavetaModel gaveta ");
        consulta.concatenar("  LEFT JOIN gaveta.localTramitacao local ");
        consulta.concatenar("  WHERE gaveta.idMesaVirtualGaveta in ( ");
        
        consulta.concatenar(" \t\tSELECT DISTINCT(gav.idMesaVirtualGaveta) ");
        consulta.concatenar("  \t\tFROM MesaVirtualGavetaModel gav ");
        consulta.concatenar("  \t\tLEFT JOIN gav.pastas pasta ");
        
        consulta.concatenar(" \t\tWHERE (gav.idCliente = :idCliente OR gav.idCliente IS NULL) ");

        consulta.adicionarParametro("idCliente", idCliente);

        consulta.concatenar("  \t\tAND gav.tipoRegistro = 'PROCESSO' ");
        
        // With idUsuario null, no user condition is added and all of the client's PROCESSO gavetas
        // qualify. With a user, that user's gavetas plus those with no user are returned.
        if (idUsuario != null) {
        	consulta.concatenar(" \tAND (gav.idUsuario = :idUsuario OR gav.idUsuario IS NULL) ");
        	consulta.adicionarParametro("idUsuario", idUsuario);
        }
        
        if(filter != null && !filter.isBlank()) {
        	consulta.concatenar(filter);
        }
        
        consulta.concatenar("    ) ");
        
        ConsultaComParametros contador = new ConsultaComParametros();
        contador.concatenar(" SELECT COUNT(gaveta.idMesaVirtualGaveta) ");
        contador.concatenar(consulta);
        Long numeroRegistros = (Long) conexao.buscarResultadoUnico(contador);

        ConsultaComParametros consultaPaginada = new ConsultaComParametros();
        
        consultaPaginada.concatenar(" SELECT gaveta ");
        consultaPaginada.concatenar(consulta);
        
        // A null or blank orderBy falls back to ordering by dataCriacao, so the page slices follow
        // creation date.
        if (orderBy != null && !orderBy.isBlank()) {
        	consultaPaginada.concatenar(orderBy);
        } else {
        	consultaPaginada.concatenar(" ORDER BY gaveta.dataCriacao ");
        }
        
        List<MesaVirtualGavetaModel> listaConsulta = conexao.buscarPaginada(consultaPaginada, numeroPaginaAtual, registrosPorPagina);
        
        return new Pagina<>(listaConsulta, numeroRegistros);
    }

    /**
     * Unpaged list of the non-particular gavetas of one client and tipoRegistro. No ORDER BY is
     * added, so the order is left to the database.
     */
    public List<MesaVirtualGavetaModel> listarGavetaPorIdClienteETiposRegistroEIdLocalEIdUsuario(UUID idCliente, TipoRegistro tipoRegistro, List<UUID> idsLocalTramitacao, UUID idUsuario) {
    	ConsultaComParametros consulta = new ConsultaComParametros();
    	consulta.concatenar("SELECT gaveta ");
    	consulta.concatenar("  FROM MesaVirtualGavetaModel gaveta ");
    	consulta.concatenar("  LEFT JOIN gaveta.localTramitacao local ");
    	consulta.concatenar(" WHERE gaveta.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        consulta.concatenar("  AND gaveta.tipoRegistro = :tipoRegistro ");
        consulta.adicionarParametro("tipoRegistro", tipoRegistro);
        
        consulta.concatenar("  AND gaveta.particular = 0 ");
        
        // The location restriction applies only to types other than PROCESSO; for PROCESSO the
        // list is ignored even when given. tipoRegistro must be non-null whenever the list is
        // non-empty, because equals is called on it.
        if (idsLocalTramitacao != null && !idsLocalTramitacao.isEmpty() && !tipoRegistro.equals(TipoRegistro.PROCESSO)) {
            consulta.concatenar(" AND local.idLocalTramitacao in (:idsLocalTramitacao) ");
            consulta.adicionarParametro("idsLocalTramitacao", idsLocalTramitacao);
        }

        // A null idUsuario leaves the user out of the match entirely. Unlike the paged PROCESSO
        // query, rows with a null idUsuario are not added back when a user is given.
        if (idUsuario != null) {
        	consulta.concatenar(" AND gaveta.idUsuario = :idUsuario ");
        	consulta.adicionarParametro("idUsuario", idUsuario);
        }

        return conexao.buscar(consulta);
    }

    /**
     * Lists the pastas of one gaveta. The subquery LEFT JOINs documentos so filter text can test
     * documents, and DISTINCT ids keep a pasta with several matching documents from appearing more
     * than once.
     */
    public List<MesaVirtualPastaModel> listarPastaDocumentoPorIdGaveta(UUID idMesaVirtualGaveta, String filter) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT p ");
        consulta.concatenar("  FROM MesaVirtualPastaModel p ");
        
        consulta.concatenar(" WHERE p.idMesaVirtualPasta in ( ");
        consulta.concatenar(" \tSELECT DISTINCT(pasta.idMesaVirtualPasta) ");
        consulta.concatenar("  \t  FROM MesaVirtualPastaModel pasta ");
        consulta.concatenar("  \t  JOIN pasta.mesaVirtualGaveta gaveta ");
        consulta.concatenar("  \t  LEFT JOIN pasta.documentos documentos ");
        consulta.concatenar(" \t WHERE gaveta.idMesaVirtualGaveta = :idMesaVirtualGaveta ");
        
        if(filter != null && !filter.isBlank()) {
        	consulta.concatenar(filter);
        }
        
        consulta.concatenar("   )  ");
        // This parameter is bound after the filter text, which is fine because parameters are
        // bound by name.
        consulta.adicionarParametro("idMesaVirtualGaveta", idMesaVirtualGaveta);

        return conexao.buscar(consulta);
    }

    /**
     * Returns the same kind of result as the method above, without the documentos join. Filter
     * text is appended to the main WHERE and can only use the aliases pasta and gaveta.
     */
    public List<MesaVirtualPastaModel> listarPastaPorIdGaveta(UUID idMesaVirtualGaveta, String filter) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT pasta ");
        consulta.concatenar("  FROM MesaVirtualPastaModel pasta ");
        consulta.concatenar("  JOIN pasta.mesaVirtualGaveta gaveta ");
        consulta.concatenar(" WHERE gaveta.idMesaVirtualGaveta = :idMesaVirtualGaveta ");
        consulta.adicionarParametro("idMesaVirtualGaveta", idMesaVirtualGaveta);
        
        if(filter != null && !filter.isBlank()) {
        	consulta.concatenar(filter);
        }

        return conexao.buscar(consulta);
    }
    
    /**
     * Finds pastas in the same gaveta whose name equals nomePasta, ignoring case and accents; a
     * non-empty result means the name is already in use. Passing the pasta's own id excludes it
     * from the match, while null compares against every pasta in the gaveta.
     */
    public List<MesaVirtualPastaModel> verificaPastasMesmoNomeIdEGavetaDiferente(UUID idMesaVirtualPasta, UUID idMesaVirtualGaveta, String nomePasta, UUID idUsuario) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT pasta ");
        consulta.concatenar("   FROM MesaVirtualPastaModel pasta ");
        consulta.concatenar("   JOIN pasta.mesaVirtualGaveta gaveta ");
        consulta.concatenar("  WHERE gaveta.idMesaVirtualGaveta = :idMesaVirtualGaveta ");
        consulta.adicionarParametro("idMesaVirtualGaveta", idMesaVirtualGaveta);
        
        if (idMesaVirtualPasta != null) {
            consulta.concatenar("AND pasta.idMesaVirtualPasta != :idMesaVirtualPasta ");
            consulta.adicionarParametro("idMesaVirtualPasta", idMesaVirtualPasta);
        }
        
        if (idUsuario != null) {
            consulta.concatenar("AND gaveta.idUsuario = :idUsuario ");
            consulta.adicionarParametro("idUsuario", idUsuario);
        }
        
        // The column side is upper-cased and passed through UNACCENT in the query, so the
        // parameter must be prepared the same way in Java just below.
        consulta.concatenar("\tAND UPPER(UNACCENT(pasta.nome)) = :nomePasta ");
        // NFD splits each accented letter into its base letter and a combining mark, and the regex
        // deletes all non-ASCII characters. For example, 'Ação' becomes 'Acao', then 'ACAO' after
        // toUpperCase. nomePasta must be non-null, because Normalizer.normalize throws on null.
        nomePasta = Normalizer.normalize(nomePasta, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", ""); //REMOVE OS ACENTOS
        consulta.adicionarParametro("nomePasta", nomePasta.toUpperCase());

        return conexao.buscar(consulta);
    }
    
    /**
     * Runs the same name check for gavetas, scoped by tipoRegistro and idCliente rather than by a
     * parent. idMesaVirtualGaveta excludes the gaveta being edited, and idUsuario, when given,
     * limits the check to that user's gavetas.
     */
    public List<MesaVirtualPastaModel> verificaGavetasMesmoNomeIdEGavetaDiferente(UUID idMesaVirtualGaveta, String nomeGaveta, UUID idUsuario, TipoRegistro tipoRegistro, UUID idCliente) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT gaveta ");
        consulta.concatenar(" FROM MesaVirtualGavetaModel gaveta ");
        // :nomeGaveta appears here but is bound only at the end, after normalization; binding by
        // name allows the value to be set later.
        consulta.concatenar(" WHERE UPPER(UNACCENT(gaveta.nome)) = :nomeGaveta ");
        consulta.concatenar(" AND gaveta.tipoRegistro = :tipoRegistro ");
        consulta.adicionarParametro("tipoRegistro", tipoRegistro);
        consulta.concatenar(" AND gaveta.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        
        if (idMesaVirtualGaveta != null) {
            consulta.concatenar("AND gaveta.idMesaVirtualGaveta != :idMesaVirtualGaveta ");
            consulta.adicionarParametro("idMesaVirtualGaveta", idMesaVirtualGaveta);
        }
        
        if (idUsuario != null) {
            consulta.concatenar("AND gaveta.idUsuario = :idUsuario ");
            consulta.adicionarParametro("idUsuario", idUsuario);
        }
        
        // Removes accents as in the pasta check, for example 'Gestão' to 'Gestao' to 'GESTAO', so
        // it can equal UPPER(UNACCENT(gaveta.nome)).
        nomeGaveta = Normalizer.normalize(nomeGaveta, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", ""); //REMOVE OS ACENTOS
        consulta.adicionarParametro("nomeGaveta", nomeGaveta.toUpperCase());

        return conexao.buscar(consulta);
    }

    
    /**
     * Lists the gavetas of one location, skipping those with dataExclusao set and sorting by name.
     * There is no client condition, so the location id alone decides the scope.
     */
    public List<MesaVirtualGavetaModel> listarGavetasPorIdLocalTramitacao(UUID idLocalTramitacao) {
    	ConsultaComParametros consulta = new ConsultaComParametros();
    	consulta.concatenar(" SELECT gaveta ");
    	consulta.concatenar(" FROM MesaVirtualGavetaModel gaveta ");
    	consulta.concatenar(" WHERE gaveta.localTramitacao.idLocalTramitacao = :idLocalTramitacao ");
    	consulta.concatenar(" AND gaveta.dataExclusao IS NULL ");
    	consulta.concatenar(" ORDER BY gaveta.nome ");
    	consulta.adicionarParametro("idLocalTramitacao", idLocalTramitacao);
    	return conexao.buscar(consulta);
    }
    
    /**
     * Primary-key lookup through the class-and-id form of conexao.buscar. Unlike
     * buscarGavetaPorIdEIdCliente, it does no client check.
     */
    public MesaVirtualGavetaModel buscarGavetaPorId(UUID idGaveta) {
        return (MesaVirtualGavetaModel) conexao.buscar(MesaVirtualGavetaModel.class, idGaveta);
    }
    
    public MesaVirtualGavetaModel gravar(MesaVirtualGavetaModel gaveta) {
        // A null id sends the object to inserir; any other id sends it to atualizar. Whatever that
        // call returns is cast and handed back.
        if(gaveta.getIdMesaVirtualGaveta() == null) {
            return (MesaVirtualGavetaModel) conexao.inserir(gaveta);
        }
        else {
            return (MesaVirtualGavetaModel) conexao.atualizar(gaveta);
        }
    }
    
    /**
     * Same id rule as the gaveta overload: a null id inserts, and any other id updates.
     */
    public MesaVirtualPastaModel gravar(MesaVirtualPastaModel pasta) {
        if(pasta.getIdMesaVirtualPasta() == null) {
            return (MesaVirtualPastaModel) conexao.inserir(pasta);
        }
        else {
            return (MesaVirtualPastaModel) conexao.atualizar(pasta);
        }
    }
    
    /**
     * Forwards to conexao.excluir. Among the queries here, only the shared listings and
     * listarGavetasPorIdLocalTramitacao test dataExclusao IS NULL; the other listings have no such
     * condition.
     */
    public void excluirGaveta(MesaVirtualGavetaModel gaveta) {
        conexao.excluir(gaveta);
    }
    
    /**
     * The gaveta and pasta overloads each forward to the Conexao method of the same name, and
     * reverterExclusaoLogica is the matching reverse call.
     */
    public void excluirLogicamente(MesaVirtualGavetaModel gaveta) {
    	conexao.excluirLogicamente(gaveta);
    }
    
    public void reverterExclusaoLogica(MesaVirtualGavetaModel gaveta) {
    	conexao.reverterExclusaoLogica(gaveta);
    }
    
    public void excluirPasta(MesaVirtualPastaModel pasta) {
        conexao.excluir(pasta);
    }
    
    public void excluirLogicamente(MesaVirtualPastaModel pasta) {
    	conexao.excluirLogicamente(pasta);
    }
    
    public void reverterExclusaoLogica(MesaVirtualPastaModel pasta) {
    	conexao.reverterExclusaoLogica(pasta);
    }

    /**
     * Matches the id together with idCliente, so an id belonging to another client matches
     * nothing. The single result comes from buscarResultadoUnico and is cast.
     */
    public MesaVirtualGavetaModel buscarGavetaPorIdEIdCliente(UUID idMesaVirtualGaveta, UUID idCliente) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT gaveta ");
        consulta.concatenar(" FROM MesaVirtualGavetaModel gaveta ");
        consulta.concatenar(" WHERE gaveta.idMesaVirtualGaveta = :idMesaVirtualGaveta ");
        consulta.concatenar("   AND gaveta.idCliente = :idCliente ");
        
        consulta.adicionarParametro("idMesaVirtualGaveta", idMesaVirtualGaveta);
        consulta.adicionarParametro("idCliente", idCliente);

        return (MesaVirtualGavetaModel) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * The client is checked through the parent gaveta, because idCliente is read from gaveta, not
     * from pasta.
     */
    public MesaVirtualPastaModel buscarPastaPorIdEIdCliente(UUID idMesaVirtualPasta, UUID idCliente) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT pasta ");
        consulta.concatenar(" FROM MesaVirtualPastaModel pasta ");
        consulta.concatenar(" JOIN pasta.mesaVirtualGaveta gaveta ");
        consulta.concatenar(" WHERE pasta.idMesaVirtualPasta = :idMesaVirtualPasta ");
        consulta.concatenar("   AND gaveta.idCliente = :idCliente ");
        
        consulta.adicionarParametro("idMesaVirtualPasta", idMesaVirtualPasta);
        consulta.adicionarParametro("idCliente", idCliente);

        return (MesaVirtualPastaModel) conexao.buscarResultadoUnico(consulta);
    }
    
    public MesaVirtualPastaModel buscarPastaPorId(UUID idMesaVirtualPasta) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT pasta ");
        consulta.concatenar(" FROM MesaVirtualPastaModel pasta ");
        // The inner JOIN to the gaveta means a pasta without a gaveta is not found here, even when
        // its id matches.
        consulta.concatenar(" JOIN pasta.mesaVirtualGaveta gaveta ");
        consulta.concatenar(" WHERE pasta.idMesaVirtualPasta = :idMesaVirtualPasta ");
        
        consulta.adicionarParametro("idMesaVirtualPasta", idMesaVirtualPasta);

        return (MesaVirtualPastaModel) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * Looks up the link row between one pasta and one processo; both ids must match.
     */
    public MesaVirtualPastaProcessoModel buscarMesaVirtualPastaProcessoPorIdMesaVirtualPastaEidProcesso(UUID idMesaVirtualPasta, UUID idProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT pastaProcesso ");
        consulta.concatenar("  FROM MesaVirtualPastaProcessoModel pastaProcesso ");
        consulta.concatenar("  JOIN pastaProcesso.mesaVirtualPasta pasta ");
        consulta.concatenar("  JOIN pastaProcesso.processo processo ");
        consulta.concatenar(" WHERE pasta.idMesaVirtualPasta = :idMesaVirtualPasta ");
        consulta.concatenar("   AND processo.idProcesso = :idProcesso ");

        consulta.adicionarParametro("idMesaVirtualPasta", idMesaVirtualPasta);
        consulta.adicionarParametro("idProcesso", idProcesso);
        
        return (MesaVirtualPastaProcessoModel) conexao.buscarResultadoUnico(consulta);
    }

    public MesaVirtualPastaProcessoModel gravar(MesaVirtualPastaProcessoModel pastaProcesso) {
        if (pastaProcesso.getIdMesaVirtualPastaProcesso() == null) {
            return (MesaVirtualPastaProcessoModel) conexao.inserir(pastaProcesso);
        }
        else {
            return (MesaVirtualPastaProcessoModel) conexao.atualizar(pastaProcesso);
        }
	}
    
    /**
     * The package-level fragments are concatenated in order, the joins first and then this WHERE,
     * so every condition appended after it must begin with AND.
     */
    static String hqlFiltroExclusaoLogicaCompartilhamento() {
        return "     WHERE dc.dataExclusao IS NULL ";
    }

    /**
     * d is the shared document, and p and g are its pasta and that pasta's gaveta. dcg is a gaveta
     * shared directly, dcp a pasta shared directly, and dcpg the gaveta holding dcp. LEFT JOINs
     * keep a share row when some of these paths are null.
     */
    static String hqlJoinsOrigemCompartilhamento() {
        return ""
            + "      LEFT JOIN dc.documento d "
            + "      LEFT JOIN d.mesaVirtualPasta p "
            + "      LEFT JOIN p.mesaVirtualGaveta g "
            + "      LEFT JOIN dc.mesaVirtualGaveta dcg "
            + "      LEFT JOIN dc.mesaVirtualPasta dcp "
            + "      LEFT JOIN dcp.mesaVirtualGaveta dcpg ";
    }

    // Subconsulta EXISTS deixada aberta para receber o filtro de pessoa/usuário antes do fechamento
    static String hqlSubconsultaGavetaCompartilhada() {
        // The subquery is correlated on the outer alias gaveta, so callers must name the gaveta
        // entity gaveta. A gaveta matches when a share points at a non-deleted document in one of
        // its pastas, at the gaveta itself, or at one of its pastas. The last parenthesis closes
        // only the OR group.
        return ""
            + "   AND EXISTS ("
            + "     SELECT 1"
            + "       FROM DocumentoCompartilhadoModel dc "
            + hqlJoinsOrigemCompartilhamento()
            + hqlFiltroExclusaoLogicaCompartilhamento()
            + "       AND ( "
            + "( d.dataExclusao IS NULL AND g.idMesaVirtualGaveta = gaveta.idMesaVirtualGaveta ) "
            + "          OR dcg.idMesaVirtualGaveta = gaveta.idMesaVirtualGaveta "
            + "          OR dcpg.idMesaVirtualGaveta = gaveta.idMesaVirtualGaveta "
            + ") ";
    }

    static String hqlSubconsultaPastaCompartilhada() {
        // The subquery is correlated on the outer alias pasta. A pasta matches when a share
        // targets a non-deleted document in it, the pasta itself, or the gaveta that contains it.
        // The EXISTS parenthesis is likewise left open for the caller.
        return ""
            + "   AND EXISTS ("
            + "     SELECT 1"
            + "       FROM DocumentoCompartilhadoModel dc "
            + hqlJoinsOrigemCompartilhamento()
            + hqlFiltroExclusaoLogicaCompartilhamento()
            + "       AND ( "
            + "( d.dataExclusao IS NULL AND p.idMesaVirtualPasta = pasta.idMesaVirtualPasta ) "
            + "          OR dcp.idMesaVirtualPasta = pasta.idMesaVirtualPasta "
            + "          OR dcg.idMesaVirtualGaveta = pasta.mesaVirtualGaveta.idMesaVirtualGaveta "
            + ") ";
    }

    /**
     * Pages a client's gavetas that have live shares, matching particular against the params. Here
     * the fragment closes its own EXISTS before filter and sort are added.
     */
    public Pagina<MesaVirtualGavetaModel> listarGavetaCompartilhadaPaginado(
            DocumentoCompartilhadoParamsVO docCompartilhadoParams,
            ParamsPaginacaoVO paramsPaginacaoVO) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("  FROM MesaVirtualGavetaModel gaveta ");
        consulta.concatenar("  LEFT JOIN gaveta.localTramitacao local ");
        consulta.concatenar(" WHERE gaveta.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", docCompartilhadoParams.getIdCliente());
        consulta.concatenar(" AND gaveta.dataExclusao IS NULL ");
        consulta.concatenar(" AND gaveta.particular = :particular ");
        consulta.adicionarParametro("particular", docCompartilhadoParams.isParticular());
        consulta.concatenar(hqlSubconsultaGavetaCompartilhada());
        // A person id selects shares made to that person. Otherwise, shares whose idUsuarioCriador
        // equals the compartilhador user are matched.
        if (docCompartilhadoParams.getIdPessoaCompartilhada() != null) {
            consulta.concatenar("   AND dc.pessoa.idPessoa = :idPessoa ");
            consulta.adicionarParametro("idPessoa", docCompartilhadoParams.getIdPessoaCompartilhada());
        } else {
            consulta.concatenar("   AND dc.idUsuarioCriador = :idUsuario ");
            consulta.adicionarParametro("idUsuario", docCompartilhadoParams.getIdUsuarioCompartilhador());
        }
        // Closes the EXISTS opened by hqlSubconsultaGavetaCompartilhada; without it the
        // parentheses in the query are unbalanced.
        consulta.concatenar("    ) ");

        // Here the filter comes after the EXISTS closes, so it applies to the outer query and uses
        // the aliases gaveta and local, not gav or pasta as in the other paged methods.
        if(paramsPaginacaoVO.getFilter() != null && !paramsPaginacaoVO.getFilter().isBlank()) {
            consulta.concatenar(paramsPaginacaoVO.getFilter());
        }

        ConsultaComParametros contador = new ConsultaComParametros();
        contador.concatenar(" SELECT COUNT(gaveta.idMesaVirtualGaveta) ");
        contador.concatenar(consulta);
        // The count and the page share the fragment, so the total follows the same share and
        // filter rules.
        Long numeroRegistros = (Long) conexao.buscarResultadoUnico(contador);

        ConsultaComParametros consultaPaginada = new ConsultaComParametros();
        consultaPaginada.concatenar(" SELECT gaveta ");
        consultaPaginada.concatenar(consulta);
        consultaPaginada.concatenar(paramsPaginacaoVO.getSort());
        List<MesaVirtualGavetaModel> listaConsulta =
            conexao.buscarPaginada(consultaPaginada, paramsPaginacaoVO.getNumeroPaginaAtual(), paramsPaginacaoVO.getTake());

        return new Pagina<>(listaConsulta, numeroRegistros);
    }

    /**
     * Lists the non-deleted pastas of one gaveta that have live shares. A non-null idPessoa takes
     * precedence over idUsuario, as in the paged gaveta listing.
     */
    public List<MesaVirtualPastaModel> listarPastaCompartilhadaPorIdGaveta(
            UUID idMesaVirtualGaveta,
            UUID idPessoa,
            UUID idUsuario) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT pasta ");
        consulta.concatenar("FROM MesaVirtualPastaModel pasta ");
        consulta.concatenar("WHERE pasta.mesaVirtualGaveta.idMesaVirtualGaveta = :idMesaVirtualGaveta ");
        consulta.adicionarParametro("idMesaVirtualGaveta", idMesaVirtualGaveta);
        consulta.concatenar("  AND pasta.dataExclusao IS NULL ");
        consulta.concatenar(hqlSubconsultaPastaCompartilhada());

        if (idPessoa != null) {
            consulta.concatenar("   AND dc.pessoa.idPessoa = :idPessoa ");
            consulta.adicionarParametro("idPessoa", idPessoa);
        } else {
            consulta.concatenar("   AND dc.idUsuarioCriador = :idUsuario ");
            consulta.adicionarParametro("idUsuario", idUsuario);
        }
        // Closes the EXISTS opened by hqlSubconsultaPastaCompartilhada. No ORDER BY is added, so
        // the order is left to the database.
        consulta.concatenar("   )  ");

        return conexao.buscar(consulta);
    }

}
