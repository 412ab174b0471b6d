package br.com.seltebex.tramitacaoprocesso.model.licitacao;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;

/**
 * Queries are JPQL over entity and field names, so renaming a model class or field breaks these
 * strings.
 */
public class ArquivoLicitacaoDAO {

	private Conexao conexao;
	
	public ArquivoLicitacaoDAO(Conexao conexao) {
		this.conexao = conexao;
	}

	/**
	 * RN: Método para Obter o Anexo do Contrato
	 */
	public byte[] buscarContratoAnexo(Integer idContratoAnexo) {
		
		ConsultaComParametros consulta = new ConsultaComParametros();
	
		consulta.concatenar(" SELECT contrato.arquivo ");
		consulta.concatenar("FROM  Scp55ContratoAnexoModel contrato ");
		consulta.concatenar("WHERE contrato.idContratoAnexo = :idContratoAnexo ");
		
    	consulta.adicionarParametro("idContratoAnexo", idContratoAnexo);
    		
    	// Only the arquivo column is returned, without loading the rest of the entity.
    	return  (byte[]) conexao.buscarResultadoUnico(consulta);
	}
	
	/**
	 * RN: Método para obter o Anexo do Ato do Contrato
	 */
	public byte[] buscarContratoAtoAnexo(Integer idContratoAtoAnexo) {
		
		ConsultaComParametros consulta = new ConsultaComParametros();
	
		consulta.concatenar(" SELECT contratoAto.arquivo ");
		consulta.concatenar("FROM  Scp55ContratoAtoAnexoModel contratoAto ");
		consulta.concatenar("WHERE contratoAto.idContratoAtoAnexo = :idContratoAtoAnexo ");
		
    	consulta.adicionarParametro("idContratoAtoAnexo", idContratoAtoAnexo);
    		
    	return  (byte[]) conexao.buscarResultadoUnico(consulta);
	}
	
	/**
	 * RN: Método para obter o Anexo da Licitação
	 */
	public byte[] buscarLicitacaoAnexo(Integer idLicitacaoAnexo) {

		ConsultaComParametros consulta = new ConsultaComParametros();
		
		consulta.concatenar(" SELECT licitacao.arquivo ");
		consulta.concatenar("FROM  Scp55LicitacaoAnexoModel licitacao ");
		consulta.concatenar("WHERE licitacao.idLicitacaoAnexo = :idLicitacaoAnexo ");
		
    	consulta.adicionarParametro("idLicitacaoAnexo", idLicitacaoAnexo);

    	return  (byte[]) conexao.buscarResultadoUnico(consulta);
	}
	
	/**
	 * RN: Valor Inteiro da proxima ordem do anexo da licitação
	 * RN: RETORNA (MAX(licitacao.ordem) + 1)
	 */
	public Integer buscarProximaOrdemLicitacao(Integer codLicitacao) {
		
		ConsultaComParametros consulta = new ConsultaComParametros();
		
    	// MAX over no rows is null, and null + 1 stays null, so a licitação without anexos yields
    	// null, not 1.
    	consulta.concatenar(" SELECT  (MAX(licitacao.ordem) + 1) ");
    	consulta.concatenar("FROM  Scp55LicitacaoAnexoModel licitacao ");
    	consulta.concatenar("WHERE licitacao.codLicitacao = :codLicitacao ");
    	
    	consulta.adicionarParametro("codLicitacao", codLicitacao);

    	// For example, ordens 1, 2, 5 give 6; gaps are not filled.
    	return  (Integer) conexao.buscarResultadoUnico(consulta);
	}

	/**
	 * RN: Valor Inteiro do proximo id de anexo da licitação
	 * RN: RETORNA (MAX(licitacao.idLicitacaoAnexo) + 1)
	 */
	public Integer buscarProximoIdLicitacao() {
		
		ConsultaComParametros consulta = new ConsultaComParametros();
		
    	// There is no WHERE, so the maximum is taken across all licitações and ids are unique
    	// table-wide, not per licitação.
    	consulta.concatenar(" SELECT  (MAX(licitacao.idLicitacaoAnexo) + 1) ");
    	consulta.concatenar("FROM  Scp55LicitacaoAnexoModel licitacao ");

    	return  (Integer) conexao.buscarResultadoUnico(consulta);
	}
	
	/**
	 * RN: Método para inserir o registro e Anexo da licitação através do objeto modelo.
	 */
	public Scp55LicitacaoAnexoModel gravar(Scp55LicitacaoAnexoModel licitacaoAnexoModel) {
		
		return (Scp55LicitacaoAnexoModel) conexao.inserirSemLogAtualizacao(licitacaoAnexoModel);

	}
	
	/**
	 * RN: Método para Obter a Licitação através do Código, Tipo, Entidade e Exercício
	 */
	public LicitacaoModel buscarLicitacao(Integer codLicitacao, Integer tipolicitacao, Integer entidade, Integer exercicio ) {
		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar(" SELECT licitacao ");
		consulta.concatenar("FROM  LicitacaoModel licitacao ");
		// All four composite-key parts are matched, so at most one licitação is expected.
		consulta.concatenar("WHERE licitacao.pk.codLicitacao = :codLicitacao ");
		consulta.concatenar("AND licitacao.pk.codEntidade = :entidade ");
		consulta.concatenar("AND licitacao.pk.exercicio = :exercicio ");
		consulta.concatenar("AND licitacao.pk.codTipoLicitacao = :tipolicitacao ");
		
    	// Binding order is free; each name must match its placeholder in the query.
    	consulta.adicionarParametro("codLicitacao", codLicitacao);
    	consulta.adicionarParametro("tipolicitacao", tipolicitacao);
    	consulta.adicionarParametro("entidade", entidade);
    	consulta.adicionarParametro("exercicio", exercicio);

    	return  (LicitacaoModel) conexao.buscarResultadoUnico(consulta);
	}

}
