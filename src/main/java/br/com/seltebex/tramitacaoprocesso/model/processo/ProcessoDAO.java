package br.com.seltebex.tramitacaoprocesso.model.processo;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcessoModel;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.front.paginacao.Pagina;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class ProcessoDAO {

    private Conexao conexao;

    public ProcessoDAO(Conexao conexao) {
        this.conexao = conexao;
    }

    public List<ProcessoModel> listar() {
        return conexao.listar(ProcessoModel.class);
    }
    

    public List<ProcessoModel> listarProcessos(String subQuery) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT processo ");
        consulta.concatenar("FROM ProcessoModel processo ");
        consulta.concatenar(" JOIN processo.tipoProcesso tipoProcesso ");
        consulta.concatenar(" JOIN processo.etapaProcesso etapaProcesso ");
        consulta.concatenar(" LEFT JOIN etapaProcesso.locais locais ");
        consulta.concatenar(" LEFT JOIN locais.localTramitacao local ");

        if (subQuery != null && !subQuery.isBlank()){
            consulta.concatenar(subQuery);
        }

        return conexao.buscar(consulta);
    }

    public Collection<Object[]> listarPedidosProtocolados(String subQuery) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT DISTINCT processo.codigo, tipoProcesso.tipoProcesso, processo.dataCriacao,  ");
        consulta.concatenar(" (SELECT MAX (ocorrencia.dataCriacao) FROM ProcessoOcorrenciaModel ocorrencia WHERE ocorrencia.processo.idProcesso = processo.idProcesso ), ");
        consulta.concatenar(" processo.situacao, processo.idProcesso");

        consulta.concatenar(" FROM ProcessoModel processo ");
        consulta.concatenar(" JOIN processo.tipoProcesso tipoProcesso ");
        consulta.concatenar(" JOIN processo.etapaProcesso etapaProcesso ");
        consulta.concatenar(" LEFT JOIN etapaProcesso.locais locais ");
        consulta.concatenar(" LEFT JOIN locais.localTramitacao local ");

        if (subQuery != null && !subQuery.isBlank()){
            consulta.concatenar(subQuery);
        }

        return conexao.buscar(consulta);
    }

    public ConsultaComParametros ConsultaProcessoPorIdCliente(UUID idCliente, String orderBy, String filter, List<UUID> idsLocaltramitacao, boolean sigilo) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" FROM ProcessoModel proc ");
        consulta.concatenar(" WHERE proc.idProcesso IN ( ");
        consulta.concatenar(" 	SELECT processo.idProcesso ");
        consulta.concatenar(" 	FROM ProcessoModel processo ");
        consulta.concatenar(" 	JOIN processo.tipoProcesso tipoProcesso ");
        consulta.concatenar(" 	JOIN processo.etapaProcesso etapaProcesso ");
        consulta.concatenar(" 	LEFT JOIN etapaProcesso.locais locais ");
        consulta.concatenar(" 	LEFT JOIN locais.localTramitacao local ");
        consulta.concatenar(" 	LEFT JOIN local.pessoas pessoas ");
        consulta.concatenar(" 	LEFT JOIN pessoas.pessoa pessoa ");
        consulta.concatenar(" 	WHERE processo.idCliente = :idCliente ");

        consulta.adicionarParametro("idCliente", idCliente);
        if (sigilo) {
            consulta.concatenar(" 	AND ((processo.sigiloRequerente = :sigilo ");
            consulta.concatenar(" 	AND (processo.sigiloParcial IS NULL ");
            consulta.concatenar(" 	OR processo.sigiloParcial = :sigilo )) ");
            consulta.adicionarParametro("sigilo", false);
            if (idsLocaltramitacao != null) {
                consulta.concatenar(" 	OR local.idLocalTramitacao IN ( :idLocais ) ");
                consulta.adicionarParametro("idLocais", idsLocaltramitacao);

                consulta.concatenar(" 	OR etapaProcesso.todosLocais = 'S' ");
            }
            consulta.concatenar(" ) ");
        }
        if (filter != null && !filter.isBlank()) {
            consulta.concatenar(filter);
        }

        consulta.concatenar(" ) ");

        return consulta;
    }

    public List<ProcessoModel> listarProcessoPorIdCliente(UUID idCliente, Integer numeroPaginaAtual, Integer registrosPorPagina, String orderBy, String filter, List<UUID> idsLocaltramitacao, boolean sigilo) {
        ConsultaComParametros consulta = ConsultaProcessoPorIdCliente(idCliente, orderBy, filter, idsLocaltramitacao, sigilo);
        ConsultaComParametros consultaAux = new ConsultaComParametros();
        consultaAux.concatenar(" SELECT proc ");
        consultaAux.concatenar(consulta);
        consultaAux.concatenar(orderBy);

        return conexao.buscar(consultaAux);
    }

    public Pagina<ProcessoModel> listarProcessoPaginadoPorIdClienteEPaginaERegistroPorPagina(UUID idCliente, Integer numeroPaginaAtual, Integer registrosPorPagina, String orderBy, String filter, List<UUID> idsLocaltramitacao, boolean sigilo) {
        ConsultaComParametros consulta = ConsultaProcessoPorIdCliente(idCliente, orderBy, filter, idsLocaltramitacao, sigilo);
        ConsultaComParametros contador = new ConsultaComParametros();
        contador.concatenar(" SELECT COUNT(proc.idProcesso) ");
        contador.concatenar(consulta);
        Long numeroRegistros = (Long) conexao.buscarResultadoUnico(contador);

        ConsultaComParametros consultaPaginada = new ConsultaComParametros();
        consultaPaginada.concatenar(" SELECT proc ");
        consultaPaginada.concatenar(consulta);
        consultaPaginada.concatenar(orderBy);
        List<ProcessoModel> listaConsulta = conexao.buscarPaginada(consultaPaginada, numeroPaginaAtual, registrosPorPagina);
        return new Pagina<>(listaConsulta, numeroRegistros);
    }


    public ProcessoModel buscarProcessoPorIdProcesso(UUID idProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT processo ");
        consulta.concatenar("FROM ProcessoModel processo ");
        consulta.concatenar("WHERE processo.idProcesso = :idProcesso ");

        consulta.adicionarParametro("idProcesso", idProcesso);

        return (ProcessoModel) conexao.buscarResultadoUnico(consulta);
    }


    public ProcessoModel gravar(ProcessoModel processo) {
        if (processo.getIdProcesso() == null) {
            return (ProcessoModel) conexao.inserirSemLogAtualizacao(processo);
        }
        return (ProcessoModel) conexao.atualizar(processo);
    }

    public void excluir(ProcessoModel processo) {
        conexao.excluir(processo);
    }

    public void excluirLogicamente(ProcessoModel processo) {
        conexao.excluirLogicamente(processo);
    }

    public void reverterExclusaoLogica(ProcessoModel processo) {
        conexao.reverterExclusaoLogica(processo);
    }

    public Integer buscarUltimoCodigoPorIdCliente(UUID idCliente, Integer exercicio) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT COALESCE(MAX(processo.codigo),0) ");
        consulta.concatenar("FROM ProcessoModel processo ");
        consulta.concatenar("WHERE processo.idCliente = :idCliente ");

        consulta.adicionarParametro("idCliente", idCliente);

        consulta.concatenar("AND processo.exercicio = :exercicio ");
        consulta.adicionarParametro("exercicio", exercicio);

        return (Integer) conexao.buscarResultadoUnico(consulta);
    }
    

    public ProcessoAnexoModel buscarProcessoAnexoPorIdProcessoAnexo(UUID idProcessoAnexo) {
        return (ProcessoAnexoModel) conexao.buscar(ProcessoAnexoModel.class, idProcessoAnexo);
    }


    public ProcessoAnexoModel gravar(ProcessoAnexoModel processoAnexo) {
        if (processoAnexo.getIdProcessoAnexo() == null) {
            return (ProcessoAnexoModel) conexao.inserir(processoAnexo);
        }
        return (ProcessoAnexoModel) conexao.atualizar(processoAnexo);
    }


    public void excluir(ProcessoAnexoModel processoAnexo) {
        conexao.excluir(processoAnexo);
    }


    public void excluirLogicamente(ProcessoAnexoModel processoAnexo) {
        conexao.excluirLogicamente(processoAnexo);
    }


    public void reverterExclusaoLogica(ProcessoAnexoModel processoAnexo) {
        conexao.reverterExclusaoLogica(processoAnexo);
    }
    

    public void excluir(ProcessoAnexoAssinaturaModel processoAnexoAssinatura) {
        conexao.excluir(processoAnexoAssinatura);
    }


    public void excluirLogicamente(ProcessoAnexoAssinaturaModel processoAnexoAssinatura) {
        conexao.excluirLogicamente(processoAnexoAssinatura);
    }


    public void reverterExclusaoLogica(ProcessoAnexoAssinaturaModel processoAnexoAssinatura) {
        conexao.reverterExclusaoLogica(processoAnexoAssinatura);
    }

    public List<ProcessoAnexoModel> buscarProcessoAnexoPorIdProcesso(UUID idProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT anexo ");
        consulta.concatenar("FROM ProcessoAnexoModel anexo ");
        consulta.concatenar("WHERE anexo.processo.idProcesso = :idProcesso ");
        consulta.adicionarParametro("idProcesso", idProcesso);
        consulta.concatenar("AND anexo.excluido = false ");
        consulta.concatenar("AND anexo.modeloFormulario.idModeloFormulario is null ");

        return conexao.buscar(consulta);
    }

    public ProcessoModel buscarProcessoPorCodigoEExercicio(Integer codigo, Integer exercicio, UUID idCliente, UUID idUsuario, String cpfCnpj, String email) {
        return this.buscarProcessoPorCodigoEExercicio(codigo, exercicio, idCliente, idUsuario, cpfCnpj, email, null, SimNao.N);
    }

    public ProcessoModel buscarProcessoPorCodigoEExercicioParaApensamento(Integer codigo, Integer exercicio, UUID idCliente, UUID idUsuario, Integer codigoPessoaLogada, String cpfCnpjPessoaLogada, boolean ehAdministrador, boolean ehSupervisor){
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT processo ");
        consulta.concatenar(" FROM ProcessoModel processo ");
        consulta.concatenar(" JOIN processo.tipoProcesso tipoProcesso ");
        consulta.concatenar(" JOIN processo.etapaProcesso etapaProcesso ");
        consulta.concatenar(" LEFT JOIN processo.localRequisicao localRequisicao ");
        consulta.concatenar(" LEFT JOIN localRequisicao.pessoas localRequisicaoPessoas ");
        consulta.concatenar(" LEFT JOIN localRequisicaoPessoas.pessoa localRequisicaoPessoa ");
        consulta.concatenar(" LEFT JOIN processo.requerentes requerente ");
        consulta.concatenar(" LEFT JOIN processo.ocorrencias ocorrencia ");
        consulta.concatenar(" LEFT JOIN ocorrencia.localTramitacao local ");
        consulta.concatenar(" LEFT JOIN LocalTramitacaoPessoaModel ltp ON (ltp.localTramitacao = local) ");
        consulta.concatenar(" LEFT JOIN local.pessoas pessoas ");
        consulta.concatenar(" LEFT JOIN pessoas.pessoa pessoa ");
        consulta.concatenar("WHERE processo.codigo = :codigo ");
        consulta.adicionarParametro("codigo", codigo);
        consulta.concatenar("AND processo.exercicio = :exercicio ");
        consulta.adicionarParametro("exercicio", exercicio);
        consulta.concatenar("AND processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        if(!ehAdministrador && !ehSupervisor) {
            consulta.concatenar(" AND ( tipoProcesso.sigiloso = 'S' ");
            consulta.concatenar(" AND ( ");
            consulta.concatenar("   tipoProcesso.quemVisualizaProcessoSigiloso = 'TODOS_LOCAL' AND ");
            consulta.concatenar("   (pessoa.codigo = :codigoPessoaLogada OR localRequisicaoPessoa.codigo = :codigoPessoaLogada)");
            consulta.concatenar(" ) ");
            consulta.concatenar(" OR ( ");
            consulta.concatenar("  tipoProcesso.quemVisualizaProcessoSigiloso = 'RESPONSAVEL' AND ");
            consulta.concatenar("  pessoas.tipo.idTipoPessoaTramitacao = 1 AND ");
            consulta.concatenar("  pessoa.codigo = :codigoPessoaLogada ");
            consulta.concatenar(" ) ");
            consulta.concatenar(" OR ( requerente.cpfCnpj = :cpfCnpjPessoaLogada ) ");
            consulta.concatenar(" OR (tipoProcesso.sigiloso = 'N' ");
            consulta.concatenar("     AND (pessoa.codigo = :codigoPessoaLogada OR localRequisicaoPessoa.codigo = :codigoPessoaLogada)");
            consulta.concatenar(" 	  OR (tipoProcesso.sigiloso = 'N' AND ocorrencia.autor.codigo = :codigoPessoaLogada) ");
            consulta.concatenar(" 	) ");
            consulta.concatenar(" ) ");

            consulta.adicionarParametro("codigoPessoaLogada", codigoPessoaLogada);
            consulta.adicionarParametro("cpfCnpjPessoaLogada", cpfCnpjPessoaLogada);
        }

        return (ProcessoModel) conexao.buscarResultadoUnico(consulta);
    }

    public ProcessoModel buscarProcessoPorCodigoEExercicio(Integer codigo, Integer exercicio, UUID idCliente, UUID idUsuario, String cpfCnpj, String email, Boolean ativo, SimNao finalizado) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT processo ");
        consulta.concatenar("FROM ProcessoModel processo ");
        consulta.concatenar("WHERE processo.codigo = :codigo ");

        consulta.adicionarParametro("codigo", codigo);

        consulta.concatenar("AND processo.exercicio = :exercicio ");
        consulta.adicionarParametro("exercicio", exercicio);

        consulta.concatenar("AND processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        consulta.concatenar("AND ( processo.localRequisicao.idLocalTramitacao IS NULL ");
        consulta.concatenar("      AND processo.idProcesso in ( ");
        consulta.concatenar("            SELECT requerente.processo.idProcesso ");
        consulta.concatenar("              FROM ProcessoRequerenteModel requerente ");
        consulta.concatenar("             WHERE requerente.principal = 'S' ");
        consulta.concatenar("         ) ");

        if (idUsuario != null) {
            consulta.concatenar("OR processo.idUsuarioCriador = :idUsuario  ");
            consulta.adicionarParametro("idUsuario", idUsuario);
        } else {
            consulta.concatenar("AND processo.tipoProcesso.interno = :interno ");
            consulta.adicionarParametro("interno", SimNao.N);
        }

        consulta.concatenar(" ) ");

        if ((cpfCnpj != null && !cpfCnpj.isBlank()) || (email != null && !email.isBlank())) {
            consulta.concatenar(" AND processo.idProcesso in ( ");
            consulta.concatenar("   SELECT requerente.processo.idProcesso ");
            consulta.concatenar("     FROM ProcessoRequerenteModel requerente ");
            consulta.concatenar("     WHERE 1=1 ");
            if (cpfCnpj != null && !cpfCnpj.isBlank()) {
                consulta.concatenar("   AND requerente.cpfCnpj = :cpfCnpj ");
                consulta.adicionarParametro("cpfCnpj", cpfCnpj);
            }
            if (email != null && !email.isBlank()) {
                consulta.concatenar("   AND requerente.email = :email ");
                consulta.adicionarParametro("email", email);
            }
            consulta.concatenar(" ) ");
        }

        if (ativo != null) {
            consulta.concatenar(" AND processo.codigo IS NOT NULL ");
            consulta.concatenar(" AND processo.efetivado = true ");
            if (finalizado != null) {
                consulta.concatenar(" AND processo.finalizado = :finalizado ");
                consulta.adicionarParametro("finalizado", finalizado);
            }
            consulta.concatenar(" AND processo.aceiteEletronico = true ");
        }


        return (ProcessoModel) conexao.buscarResultadoUnico(consulta);
    }
    
    public ProcessoModel buscarProcessoPorCodigoEExercicio(Integer codigo, Integer exercicio, UUID idCliente) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT processo ");
        consulta.concatenar("FROM ProcessoModel processo ");
        consulta.concatenar("WHERE processo.codigo = :codigo ");

        consulta.adicionarParametro("codigo", codigo);

        consulta.concatenar("AND processo.exercicio = :exercicio ");
        consulta.adicionarParametro("exercicio", exercicio);
        
        if(idCliente != null){
            consulta.concatenar("AND processo.idCliente = :idCliente ");
            consulta.adicionarParametro("idCliente", idCliente);
        }

        return (ProcessoModel) conexao.buscarResultadoUnico(consulta);
    }
    
    public List<ProcessoAnexoModel> buscarProcessoAnexoPorIdProcesso(UUID idProcesso, UUID idEtapaProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT anexo ");
        consulta.concatenar("FROM ProcessoAnexoModel anexo ");
        consulta.concatenar("WHERE anexo.processo.idProcesso = :idProcesso ");
        consulta.adicionarParametro("idProcesso", idProcesso);
        consulta.concatenar("AND anexo.etapaProcesso.idEtapaProcesso = :idEtapaProcesso ");
        consulta.adicionarParametro("idEtapaProcesso", idEtapaProcesso);
        consulta.concatenar(" AND anexo.excluido = false ");
        
        return conexao.buscar(consulta);
    }


    public ProcessoOcorrenciaModel buscarProcessoOcorrenciaPorIdProcessoOcorrencia(UUID idProcessoOcorrencia) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT ocorrencia ");
		consulta.concatenar("FROM ProcessoOcorrenciaModel ocorrencia ");
		consulta.concatenar("JOIN ocorrencia.processo processo ");
		consulta.concatenar("JOIN ocorrencia.etapaProcessoOrigem etapaOrigem ");
		consulta.concatenar("WHERE ocorrencia.idProcessoOcorrencia = :idProcessoOcorrencia ");
		consulta.concatenar("ORDER BY ocorrencia.codigo DESC ");

		consulta.adicionarParametro("idProcessoOcorrencia", idProcessoOcorrencia);

		return (ProcessoOcorrenciaModel) conexao.buscarResultadoUnico(consulta);
    }


    public ProcessoOcorrenciaModel gravar(ProcessoOcorrenciaModel processoOcorrencia) {
        if (processoOcorrencia.getIdProcessoOcorrencia() == null) {
            return (ProcessoOcorrenciaModel) conexao.inserir(processoOcorrencia);
        } else {
            return (ProcessoOcorrenciaModel) conexao.atualizar(processoOcorrencia);
        }
    }


    public void excluir(ProcessoOcorrenciaModel processoOcorrencia) {
        conexao.excluir(processoOcorrencia);
    }


    public void excluirLogicamente(ProcessoOcorrenciaModel processoOcorrencia) {
        conexao.excluirLogicamente(processoOcorrencia);
    }


    public void reverterExclusaoLogica(ProcessoOcorrenciaModel processoOcorrencia) {
        conexao.reverterExclusaoLogica(processoOcorrencia);
    }

    public EsMensagens excluirAnexo(ProcessoAnexoModel anexo) {
        conexao.beginTransaction();
        EsMensagens esMensagens = new EsMensagens();
        try {
            conexao.excluir(anexo);
            conexao.commitTransaction();
            esMensagens.adicionarNovoSucessoExclusao();
        } catch (Exception e) {
            conexao.rollbackTransaction();
            esMensagens.adicionarNovoErro("Erro ao excluir anexo da ocorrência");
        }
        return esMensagens;
    }


    public List<ProcessoOcorrenciaModel> buscarProcessoOcorrenciaPorIdProcesso(UUID idProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT ocorrencia ");
        consulta.concatenar("FROM ProcessoOcorrenciaModel ocorrencia ");
        consulta.concatenar("WHERE ocorrencia.processo.idProcesso = :idProcesso ");
        consulta.concatenar("ORDER BY ocorrencia.codigo ASC ");

        consulta.adicionarParametro("idProcesso", idProcesso);

        return conexao.buscar(consulta);
    }


    /**
     * Método que busca as ocorrências de um pedido
     * sem todos os campos do model
     */
    public List<ProcessoOcorrenciaModel> buscarProtocolosOcorrenciaPorIdProcesso(UUID idProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT DISTINCT ocorrencia.codigo, ocorrencia.dataCriacao ");
        consulta.concatenar("FROM ProcessoOcorrenciaModel ocorrencia ");
        consulta.concatenar("WHERE ocorrencia.processo.idProcesso = :idProcesso ");
        consulta.concatenar("ORDER BY ocorrencia.codigo DESC ");

        consulta.adicionarParametro("idProcesso", idProcesso);

        return conexao.buscar(consulta);
    }


    public List<EtapaProcessoModel> buscarEtapa(String nomeEtapa, SimNao todosLocais){
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT etapaprocesso ");
        consulta.concatenar("FROM EtapaProcessoModel etapaprocesso ");
        consulta.concatenar("WHERE etapaprocesso.nome = :nomeEtapa ");
        consulta.concatenar("AND etapaprocesso.todosLocais = :todosLocais ");

        consulta.adicionarParametro("nomeEtapa", nomeEtapa);
        consulta.adicionarParametro("todosLocais", todosLocais);

        return conexao.buscar(consulta);
    }

}
