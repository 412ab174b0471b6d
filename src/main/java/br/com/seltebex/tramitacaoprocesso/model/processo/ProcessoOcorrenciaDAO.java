/*
 * Reads and writes ProcessoOcorrenciaModel rows through the injected Conexao, building JPQL with
 * ConsultaComParametros and binding the process id as a named parameter.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;

import java.util.List;
import java.util.UUID;

public class ProcessoOcorrenciaDAO {

    private final Conexao conexao;

    /**
    * Consulta as ocorrências relativas ao processo
    * @param idProcesso - idProcesso pai
    * @return List<ProcessoOcorrenciaModel>
    */
    public List<ProcessoOcorrenciaModel> buscarOcorrenciasProcesso(UUID idProcesso) {

        ConsultaComParametros consulta = new ConsultaComParametros()
        .concatenar(" SELECT ocorrencia ")
        .concatenar(" FROM ProcessoOcorrenciaModel ocorrencia ")
        .concatenar(" WHERE ocorrencia.processo.idProcesso = :idProcesso")
        .adicionarParametro("idProcesso", idProcesso);

        return conexao.buscar(consulta);
    }

    /**
     * Returns the occurrence with the highest idProcessoOcorrencia for the process. It returns
     * null when the query yields null or an empty list. The whole ordered list is fetched and only
     * its first element is kept.
     */
    public ProcessoOcorrenciaModel buscarUltimaOcorrenciaPorProcesso(UUID idProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros()
                .concatenar(" SELECT ocorrencia ")
                .concatenar(" FROM ProcessoOcorrenciaModel ocorrencia ")
                .concatenar(" WHERE ocorrencia.processo.idProcesso = :idProcesso ")
                .concatenar(" ORDER BY ocorrencia.idProcessoOcorrencia DESC ")
                .adicionarParametro("idProcesso", idProcesso);

        List<ProcessoOcorrenciaModel> lista = conexao.buscar(consulta);

        if (lista != null && !lista.isEmpty()) {
            return lista.get(0);
        }

        return null;
    }

    /**
    * Grava o model, novo ou atualização
    * @param ocorrenciaModel
    * @return ProcessoOcorrenciaModel
    */
    public ProcessoOcorrenciaModel gravar(ProcessoOcorrenciaModel ocorrenciaModel){
        // A null id marks a new model, which goes to inserirSemLogAtualizacao. Any other model
        // goes to atualizar, and the result of either call is returned.
        if(ocorrenciaModel.getIdProcessoOcorrencia() == null){
            return conexao.inserirSemLogAtualizacao(ocorrenciaModel);
        }
        return conexao.atualizar(ocorrenciaModel);
    }

    /**
     * Every query and save method calls this connection, so a null passed here fails only on first
     * use.
     */
    public ProcessoOcorrenciaDAO(final Conexao conexao) {
        this.conexao = conexao;
    }

}
