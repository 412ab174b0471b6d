/*
 * Maps one row of the PESSOAFISICA table to a JPA entity holding a person's identity documents:
 * CPF, RG, voter title, CNH, RIC and reservist certificate. Lombok's @Data generates the
 * accessors, except the RG state pair written by hand to convert between a stored string and
 * EstadoBrasil. Three completeness checks report whether the RG, voter-title and CNH groups are
 * fully filled in.
 */
package br.com.seltebex.tramitacaoprocesso.model.pessoa;

import br.com.seltebex.tramitacaoprocesso.model.comum.EstadoBrasil;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.math.BigInteger;
import java.sql.Timestamp;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "PESSOAFISICA")
@Data
public class PessoaFisicaModel {

    @Id
    @NotNull
    private Integer codPessoa;

    @Length(max = 15)
    private String cpf;

    @Length(max = 15)
    private String rg;

    private Timestamp dataNascimento;

    @ManyToOne
    @JoinColumn(name = "CODESTADOCIVIL")
    private EstadoCivilModel estadoCivil;

    @ManyToOne
    @JoinColumn(name = "CODFORMACAO")
    private FormacaoModel formacao;

    private BigInteger codContribuinteIndividualInss;

    private Integer codCbo;

    @ManyToOne
    @JoinColumn(name = "IDOCUPACAO")
    private CboOcupacaoModel cboOcupacao;

    private String nomeSocial;

    @Length(max = 10)
    private String dsRgEmissor;

    @Length(max = 2)
    @Column(name = "DSRGUF")
    private String dsRgUf;

    private Timestamp dtEmissaoRg;

    @NotNull
    private Integer tpSexo;

    @Length(max = 4)
    private String nrTituloEleitorZona;

    @Length(max = 5)
    private String nrTituloEleitorSecao;

    @Length(max = 10)
    private String nrTituloEleitor;

    @Length(max = 2)
    private String nrTituloEleitorDigito;

    /**
     * Loaded only on first access, which needs an open persistence session.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "IDUFEMISSAOTITELEITOR")
    private LogUfModel ufEmissaoTituloEleitor;

    private Timestamp dtEmissaoTitEleitor;

    @Length(max = 15)
    private String nrRegistroCnh;

    private Timestamp dtPrimeiraCnh;

    private Timestamp dtEmissaoCnh;

    private Timestamp dtValidadeCnh;

    @NotNull
    private Integer tpModeloCnh;

    private BigInteger numeroRic;

    private Timestamp dtExpedicaoRic;

    private Timestamp dtValidadeRic;

    @Length(max = 15)
    private String certificadoReservista;

    /**
     * Because this method exists, Lombok does not generate its own getter, so callers receive the
     * enum built by EstadoBrasil.toEnum from the stored text.
     */
    public EstadoBrasil getDsRgUf() {
        return EstadoBrasil.toEnum(this.dsRgUf);
    }

    public void setDsRgUf(EstadoBrasil uf) {
        this.dsRgUf = uf.name();
    }

    /**
     * Only null is checked here, so an empty rg "" still counts as complete.
     */
    public boolean isRgDadosCompletos() {
        return this.rg != null &&
                this.dsRgEmissor != null &&
                this.dsRgUf != null &&
                this.dtEmissaoRg != null;
    }

    /**
     * Uses isNotBlank, so a title number of " " makes the group incomplete.
     */
    public boolean isTituloEleitorDadosCompletos() {
        return StringUtils.isNotBlank(this.nrTituloEleitor) &&
                StringUtils.isNotBlank(this.nrTituloEleitorDigito) &&
                StringUtils.isNotBlank(this.nrTituloEleitorSecao) &&
                StringUtils.isNotBlank(this.nrTituloEleitorZona);
    }

    /**
     * Applies the blank check to the registration number and the null check to the dates and
     * model.
     */
    public boolean isCnhDadosCompletos() {
        return StringUtils.isNotBlank(this.nrRegistroCnh) &&
                this.dtEmissaoCnh != null &&
                this.dtPrimeiraCnh != null &&
                this.dtValidadeCnh != null &&
                this.tpModeloCnh != null;
    }
}
