/*
 * Builds the process record export as a single PDF holding every occurrence. The inherited
 * buscaOcorrenciasFichaProcesso sorts the occurrences and calls processaOcorrenciasReport here.
 * That method fills one shared FichaPdfGrupoVO for all occurrences and places the full occurrence
 * list on the ficha. preparaFichaParaExportarPdf then renders one Jasper summary from that list
 * and logs one print action. It stores the summary bytes, plus the resolved names of every group's
 * files, on the first group.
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

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.experimental.FieldDefaults;

import org.springframework.stereotype.Service;

/**
 * Ordena os anexos em ordem de entrega, sendo os filhos ordenados por tipo e código.
 * Todos os arquivos em um único PDF
 */
@Service
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public final class ProcessoOcorrenciaConsolidadoService extends ProcessoOcorrenciaService {

    /**
     * Lombok generates a public getSessaoJwt accessor for this field.
     */
    @Getter
    private final TramitacaoProcessoSessaoJwt sessaoJwt;
    private final RelatorioControlador relatorioControlador;
    private final LogControlador logControlador;


    /**
     * Key used by ProcessoOcorrenciaServiceFactory to pick this strategy; it must not collide with
     * another strategy's key.
     */
    @Override
    public OrdenacaoAnexosFicha getTipo() {
        return OrdenacaoAnexosFicha.CONSOLIDADO;
    }

    @Override
    public FichaPdfVO preparaFichaParaExportarPdf(final Conexao conexao, FichaPdfVO fichaPdfVO, final ProcessoModel processo, final ParametroModel parametro)
            throws IOException {
        final var brasaoModel = new BrasaoDAO(conexao).buscarBrasaoPorIdCliente(fichaPdfVO.getIdCliente());
        // Must run first: it fills the ficha's occurrence list and adds the group that later
        // receives the summary.
        fichaPdfVO = buscaOcorrenciasFichaProcesso(this.sessaoJwt, conexao, processo, fichaPdfVO, parametro);

        final var ficha = fichaPdfVO.getFicha();
        final ConsultaFichaProcessoVO consultaFichaProcesso = this.relatorioControlador.gerarJasperPDF("/relatorio/ficha/rptFichaProcesso.jasper",
                "Processo_ficha_" + processo.getCodigo() + "_" + processo.getExercicio() + ".pdf", ficha, fichaPdfVO.getResponse(), brasaoModel,
                fichaPdfVO.getCodigoAutenticacao(), ficha.getOcorrencias(), parametro);
        // Logged once per export, however many occurrences the summary covers.
        this.logControlador.inserirLogProcesso(processo.getIdProcesso(), LogProcessoAcoes.IMPRESSAO);
        // inserirNomesAnexos
        final List<String> arquivos = fichaPdfVO.getGrupos().stream().flatMap(grupo -> grupo.getArquivosList().stream()).toList();

        final var fichaPdfGrupoVO = fichaPdfVO.getPrimeiroGrupo();
        fichaPdfGrupoVO.setSumarioBytes(consultaFichaProcesso.getArquivo());
        final ConsultaProcessoControlador consulta = new ConsultaProcessoControlador(this.sessaoJwt);
        fichaPdfGrupoVO.setNomeArquivos(consulta.retornaCaminhoTempDosArquivosPdfOuNomeDosDemaisArquivos(arquivos, parametro, fichaPdfVO.getCodigoAutenticacao(),
                ficha, fichaPdfVO.getIdCliente(), conexao));
        return fichaPdfVO;
    }

    @Override
    protected FichaPdfVO processaOcorrenciasReport(final TramitacaoProcessoSessaoJwt sessaoJwt, final List<ProcessoOcorrenciaModel> ocorrencias,
            final ProcessoModel processo, FichaPdfVO fichaPdfVO, final ParametroModel parametro) throws IOException {
        final List<FichaProcessoOcorrenciaReportVO> ocorrenciasVO = new ArrayList<>();
        // One group is shared across the loop. preencheProcessoOcorrenciaReport appends each
        // occurrence's file names to it, so it ends up with the names for all occurrences in code
        // order.
        final var fichaPdfGrupoVO = new FichaPdfGrupoVO();
        for (final ProcessoOcorrenciaModel ocorrencia : ocorrencias) {
            final FichaProcessoOcorrenciaReportVO fichaReportVO = preencheProcessoOcorrenciaReport(sessaoJwt, ocorrencia, ocorrencias, processo, fichaPdfVO,
                    fichaPdfGrupoVO, parametro);
            ocorrenciasVO.add(fichaReportVO);
        }
        // Added even when there are no occurrences; in that case the ficha receives an empty
        // occurrence list.
        fichaPdfVO.getGrupos().add(fichaPdfGrupoVO);

        fichaPdfVO.getFicha().setOcorrencias(ocorrenciasVO);
        return fichaPdfVO;
    }

    
}
