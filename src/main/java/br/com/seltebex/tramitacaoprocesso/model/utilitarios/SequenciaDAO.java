/*
 * Reads and writes SequenciaProcessoModel records through a Conexao given at construction, finding
 * a client's record by idCliente or reading that client's highest codigoSequenciaProcesso.
 */
package br.com.seltebex.tramitacaoprocesso.model.utilitarios;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;

import java.util.UUID;

public class SequenciaDAO {

	private Conexao conexao;

	public SequenciaDAO(Conexao conexao) {
		this.conexao = conexao;
	}
	
	public SequenciaProcessoModel gravar(SequenciaProcessoModel sequencia) {
		// A null id marks a record not yet stored, so it is inserted; any other record is updated.
		if(sequencia.getIdSequenciaProcesso() == null) {
			 return (SequenciaProcessoModel) conexao.inserirSemLogAtualizacao(sequencia);
		}

		return (SequenciaProcessoModel) conexao.atualizar(sequencia);
	}

	public SequenciaProcessoModel buscarSequenciaPorIdCliente(UUID idCliente) {
		ConsultaComParametros consulta = new ConsultaComParametros();
		consulta.concatenar("SELECT sequencia FROM ");
		consulta.concatenar("SequenciaProcessoModel sequencia ");
		consulta.concatenar("WHERE sequencia.idCliente = :idCliente ");
					
		consulta.adicionarParametro("idCliente", idCliente);
		
		return (SequenciaProcessoModel) conexao.buscarResultadoUnico(consulta);
	}	
	
	public Integer buscarUltimoCodigoSequenciaProcessoPorIdCliente(UUID idCliente) {
		ConsultaComParametros consulta = new ConsultaComParametros();
		// COALESCE turns the MAX over no matching rows into 0, so a client with no sequence yet
		// yields 0 rather than null.
		consulta.concatenar("SELECT COALESCE(MAX(sequencia.codigoSequenciaProcesso),0) ");
		consulta.concatenar("  FROM SequenciaProcessoModel sequencia ");			
		consulta.concatenar(" WHERE sequencia.idCliente = :idCliente ");
					
		consulta.adicionarParametro("idCliente", idCliente);
		
		return (Integer) conexao.buscarResultadoUnico(consulta);
	}	
}
