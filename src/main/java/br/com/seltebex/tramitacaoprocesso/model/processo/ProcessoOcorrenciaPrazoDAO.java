/*
 * Reads and writes deadline records through the shared Conexao, with HQL built piece by piece in
 * ConsultaComParametros. One query finds deadlines that have expired and are still open on each
 * process's latest occurrence, another loads the occurrence just before a given one, and gravar
 * and excluir persist or remove a deadline.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;

import java.util.List;
import java.util.Optional;

@lombok.RequiredArgsConstructor
public class ProcessoOcorrenciaPrazoDAO {

    private final Conexao conexao;

    /**
     * A deadline qualifies only if its limit date is not after now, its flag is still 'N' and its
     * occurrence has the highest codigo in its process. For example, with occurrences 1, 2 and 3,
     * a deadline on 2 is skipped. Results come earliest limit first.
     */
    public List<ProcessoOcorrenciaPrazoModel> buscarOcorrenciasPendentesRequerenteExterno() {
        ConsultaComParametros consulta = new ConsultaComParametros()
                .concatenar(" SELECT prazo ")
                .concatenar(" FROM ProcessoOcorrenciaPrazoModel prazo ")
                .concatenar(" JOIN prazo.ocorrencia ocorrencia ")
                .concatenar(" WHERE prazo.dataLimiteTramitacao <= current_timestamp")
                .concatenar(" AND prazo.tramitadoPorPrazoVencido = 'N'")
                .concatenar(" AND ocorrencia.codigo IN (")
                .concatenar("     SELECT max(oco2.codigo)")
                .concatenar("     FROM ProcessoOcorrenciaModel oco2 ")
                .concatenar("     WHERE oco2.processo.idProcesso = ocorrencia.processo.idProcesso ")
                .concatenar(" )")
                .concatenar(" ORDER BY prazo.dataLimiteTramitacao ASC ");
        return conexao.buscar(consulta);
    }

    /**
     * Reaches every occurrence of the reference's process and keeps the one whose codigo is one
     * less, fetching its author and location in the same query. For codigo 5 it looks for 4, and
     * for 1 it looks for 0. A null codigo throws NullPointerException when unboxed.
     */
    public Optional<ProcessoOcorrenciaModel> buscarOcorrenciaAnterior(ProcessoOcorrenciaModel ocorrencia) {
        ConsultaComParametros consulta = new ConsultaComParametros()
                .concatenar(" SELECT ocorrencia ")
                .concatenar(" FROM ProcessoOcorrenciaModel ocorrenciaRef ")
                .concatenar(" JOIN ocorrenciaRef.processo processo ")
                .concatenar(" LEFT JOIN processo.ocorrencias ocorrencia")
                .concatenar(" LEFT JOIN FETCH ocorrencia.autor autor ")
                .concatenar(" LEFT JOIN FETCH ocorrencia.localTramitacao local ")
                .concatenar(" WHERE ocorrenciaRef.idProcessoOcorrencia = :idProcessoOcorrencia ")
                .concatenar(" AND ocorrencia.codigo = :codigo")
                .adicionarParametro("idProcessoOcorrencia", ocorrencia.getIdProcessoOcorrencia())
                .adicionarParametro("codigo", ocorrencia.getCodigo() - 1);
        // Optional.ofNullable turns a null single result into an empty Optional.
        return Optional.ofNullable(conexao.buscarResultadoUnico(consulta));
    }

    public ProcessoOcorrenciaPrazoModel gravar(ProcessoOcorrenciaPrazoModel ocorrenciaPrazoModel) {
        // Only a null id, or an empty key still to be filled from the occurrence, takes the insert
        // path; every other instance goes through atualizar.
        if (ocorrenciaPrazoModel.getId() == null || ocorrenciaPrazoModel.getId().getIdProcessoOcorrencia() == null) {
            return conexao.inserirSemLogAtualizacao(ocorrenciaPrazoModel);
        }
        return conexao.atualizar(ocorrenciaPrazoModel);
    }

    public void excluir(ProcessoOcorrenciaPrazoModel ocorrenciaPrazoModel) {
        conexao.excluir(ocorrenciaPrazoModel);
    }
}
