package br.com.seltebex.tramitacaoprocesso.controller.comum;

import br.com.seltebex.tramitacaoprocesso.model.comum.RecuperaArquivo;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.grupo.GrupoTipoFluxoProcessoModel;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Ícone de um grupo de tipos de processo: o conteúdo como data URL (mime + "," + base64), como
 * chega do formulário e é gravado em disco, e o nome do arquivo.
 */
@Data
@NoArgsConstructor
public class IconeVO {

    private String icone;
    private String nome;

    /**
     * Reads the stored file back from the directory; icone stays null when the group has no file
     * or the file cannot be read.
     */
    public IconeVO(GrupoTipoFluxoProcessoModel grupoTipoFluxoProcesso, String diretorioArquivo) {
        if (grupoTipoFluxoProcesso.getNomeArqLocal() != null && diretorioArquivo != null) {
            String conteudo = new RecuperaArquivo().downloadBackup(grupoTipoFluxoProcesso.getNomeArqLocal(), diretorioArquivo);
            if (conteudo != null) {
                this.icone = grupoTipoFluxoProcesso.getMime() + "," + conteudo;
                this.nome = grupoTipoFluxoProcesso.getNomeArqLocal();
            }
        }
    }

}
