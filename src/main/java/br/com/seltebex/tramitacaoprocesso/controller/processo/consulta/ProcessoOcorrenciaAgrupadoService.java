/*
 * Builds the process record export with one PDF per occurrence. preparaFichaParaExportarPdf loads
 * the client's coat of arms and then calls the inherited buscaOcorrenciasFichaProcesso. That call
 * sorts the occurrences and hands them to processaOcorrenciasReport here, which creates one
 * FichaPdfGrupoVO per occurrence. The method then walks those groups. For each group it renders
 * the Jasper summary with only that group's occurrence, logs a print action, and stores the
 * summary bytes and the resolved file names on the group.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.consulta;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.log.LogControlador;
import br.com.seltebex.tramitacaoprocesso.controller.log.LogProcessoAcoes;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.RelatorioControlador;
import br.com.seltebex.tramitacaoprocesso.model.brasao.BrasaoDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.OrdenacaoAnexosFicha;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Ordena os anexos em ordem de entrega, sendo os filhos ordenados por tipo e código, agrupados por ocorrência.
 * Cada grupo (ocorrencia) sera um PDF
 */
@Service
@AllArgsConstructor
public final class ProcessoOcorrenciaAgrupadoService extends ProcessoOcorrenciaService {

    /**
     * Shared with the inherited occurrence lookup and with each ConsultaProcessoControlador
     * created per group.
     */
    private final TramitacaoProcessoSessaoJwt sessaoJwt;
    private final RelatorioControlador relatorioControlador;
    private final LogControlador logControlador;

    /**
     * Key under which ProcessoOcorrenciaServiceFactory registers this strategy; it must differ
     * from every other strategy's key.
     */
    @Override
    public OrdenacaoAnexosFicha getTipo() {
        return OrdenacaoAnexosFicha.AGRUPADO;
    }

    @Override
    public FichaPdfVO preparaFichaParaExportarPdf(final Conexao conexao, FichaPdfVO fichaPdfVO, final ProcessoModel processo, final ParametroModel parametro)
            throws IOException {
        final var brasaoModel = new BrasaoDAO(conexao).buscarBrasaoPorIdCliente(fichaPdfVO.getIdCliente());
        // Must run before the loop, because this call is what adds the groups; with no occurrences
        // it adds none, so nothing is rendered or logged for them.
        fichaPdfVO = buscaOcorrenciasFichaProcesso(this.sessaoJwt, conexao, processo, fichaPdfVO, parametro);
        final var ficha = fichaPdfVO.getFicha();
        for (final var grupo : fichaPdfVO.getGrupos()) {
            // The shared ficha is overwritten on each pass so the report sees a single occurrence;
            // after the loop it still holds the last group's occurrence.
            ficha.setOcorrencias(List.of(grupo.getOcorrenciaReport()));
            final ConsultaFichaProcessoVO consultaFichaProcesso = this.relatorioControlador.gerarJasperPDF("/relatorio/ficha/rptFichaProcesso.jasper",
                    "Processo_ficha_" + processo.getCodigo() + "_" + processo.getExercicio() + ".pdf", ficha, fichaPdfVO.getResponse(), brasaoModel,
                    fichaPdfVO.getCodigoAutenticacao(), ficha.getOcorrencias(), parametro);
            // One IMPRESSAO log entry per group, so three occurrences produce three entries.
            this.logControlador.inserirLogProcesso(processo.getIdProcesso(), LogProcessoAcoes.IMPRESSAO);
            grupo.setSumarioBytes(consultaFichaProcesso.getArquivo());
            // inserirNomesAnexos
            final ConsultaProcessoControlador consulta = new ConsultaProcessoControlador(this.sessaoJwt);
            grupo.setNomeArquivos(consulta.retornaCaminhoTempDosArquivosPdfOuNomeDosDemaisArquivos(grupo.getArquivosList(), parametro,
                    fichaPdfVO.getCodigoAutenticacao(), ficha, fichaPdfVO.getIdCliente(), conexao));
        }
        return fichaPdfVO;
    }

    @Override
    protected FichaPdfVO processaOcorrenciasReport(final TramitacaoProcessoSessaoJwt sessaoJwt, final List<ProcessoOcorrenciaModel> ocorrencias,
            final ProcessoModel processo, FichaPdfVO fichaPdfVO, final ParametroModel parametro) throws IOException {
        final List<FichaProcessoOcorrenciaReportVO> ocorrenciasVO = new ArrayList<>();
        FichaPdfGrupoVO fichaPdfGrupoVO;
        // Each occurrence gets a fresh group, so the file names collected by
        // preencheProcessoOcorrenciaReport land only in that occurrence's group; group order
        // follows the code order set by the caller.
        for (final ProcessoOcorrenciaModel ocorrencia : ocorrencias) {
            fichaPdfGrupoVO = new FichaPdfGrupoVO();
            final var fichaReportVO = preencheProcessoOcorrenciaReport(sessaoJwt, ocorrencia, ocorrencias, processo, fichaPdfVO, fichaPdfGrupoVO, parametro);
            fichaPdfGrupoVO.setOcorrenciaReport(fichaReportVO);
            ocorrenciasVO.add(fichaReportVO);
            fichaPdfVO.getGrupos().add(fichaPdfGrupoVO);
        }
        return fichaPdfVO;
    }
}
